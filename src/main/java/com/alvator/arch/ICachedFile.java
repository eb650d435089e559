/*
 * A cached item tied to a repository file object, reporting whether it is still current.
 */
package com.alvator.arch;

import com.alvator.repository.RMLFileObject;

public interface ICachedFile
{
    boolean isUpToDate();

    void setFileObject(RMLFileObject fo);
}
