/*
 * Checks the current container: construction installs it, release and dispose clear it, and
 * install puts it back.
 */
package com.alvator.report2;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.alvator.arch.MimeType;

class RenderContainerTest
{
    @Test
    void installGetAndRelease()
    {
        RenderContainer rc = new RenderContainer(new MimeType("text/html"));
        assertSame(rc, RenderContainer.get(RenderContainer.class));
        // A lookup by a type the container does not match gives null from getOrNull.
        assertNull(RenderContainer.getOrNull(String.class));

        RenderContainer.release();
        assertNull(RenderContainer.current());
        assertNull(RenderContainer.getOrNull(RenderContainer.class));
        // With nothing installed, get throws while getOrNull returns null.
        assertThrows(IllegalThreadStateException.class, () -> RenderContainer.get(RenderContainer.class));

        RenderContainer.install(rc);
        assertSame(rc, RenderContainer.get(RenderContainer.class));
        rc.dispose();
        assertNull(RenderContainer.current());
    }
}
