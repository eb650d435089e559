package com.alvator.report2.html;

import com.alvator.arch.ElixirExt;
import com.alvator.arch.ElxLoggerJ;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import com.alvator.report2.util.VariableSubstitution;
import com.alvator.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HTMLNavigator {

    /**
     * Creates a navigator.
     */
    public HTMLNavigator() {
        // Purposefully Left Blank
    }

    /**
     * Writes the page list, the index page (if a TOC builder is given),
     * the supporting navigation resources and the TOC output to the zip stream.
     */
    public void render(ZipOutputStream zipStream, int maxPage, TOCBuilder tocBuilder) throws IOException {
        // The page list is written first and always, even when no TOC builder is given; page
        // totals must be added before render is called or they are left out of pageList.js.
        genPageList(zipStream, maxPage);

        if (tocBuilder != null) {
            String indexContents = substituteTOC(tocBuilder);

            // The index entry uses the HTML extension, not the contents extension, so a subclass
            // can change page files and index pages independently.
            ZipEntry zipEntry = new ZipEntry("index" + getHTMLExtension());
            zipStream.putNextEntry(zipEntry);
            writeIndexHtml(zipStream, indexContents);
            zipStream.closeEntry();
        }

        // Each file element yields a resource path of dir + "/" + text, while the zip entry keeps
        // only the text, so the dir attribute never reaches the archive layout.
        for (Element fileSpec : getFilesSpec().getRootElement().getChildren("file")) {
            String dir    = fileSpec.getAttributeValue("dir");
            String source = fileSpec.getText();
            addResource(zipStream, dir + "/" + source, source);
        }

        // The TOC builder writes its own entries after the shared resources, so it runs only once
        // the index and navigation files are in the stream.
        if (tocBuilder != null)
            tocBuilder.render(zipStream);
    }

    public boolean supportsPageTotalScripts() {
        return true;
    }

    public int getNextPageTotalId() {
        // The next id equals the count of totals added so far, so ids start at 0 and stay equal to
        // the totals[] indexes in pageList.js.
        return m_PageTotals.size();
    }

    public void addPageTotal(int total) {
        m_PageTotals.add(total);
    }

    /**
     * Returns the name of the configuration file specifying the additional
     * resources required when ZIPping HTML content. The configuration file
     * is located on the classpath and defaults to <code>html-files.xml</code>.
     * @return the name of the configuration file; default <code>html-files.xml</code>.
     */
    protected String getFilesSpecName() {
        return s_filesSpec;
    }

    /**
     * Returns a reference to the specified configuration file containing
     * additional resources required when ZIPping HTML content.
     * @return a reference to the additional resources.
     * @throws IOException if an error occurs opening or parsing that file.
     * @see #getFilesSpecName()
     */
    protected Document getFilesSpec() throws IOException {
        String filesSpecName = getFilesSpecName();
        final SAXBuilder parser = new SAXBuilder();
        try {
            // The context class loader is stored here and later reused by addResource when no root
            // directory is set, so the files spec must be read before any resource is added.
            m_ClassLoader = Thread.currentThread().getContextClassLoader();
            return parser.build(m_ClassLoader.getResourceAsStream("resources/navigation/" + filesSpecName));
        } catch (Exception e) {
            throw new IOException("Unable to read from classpath " + filesSpecName + ": " + e);
        }
    }

    /**
     * Returns the file extension used for page contents.
     * @return the file extension used for page contents; default .html.
     */
    protected String getContentsExtension() {
        return ".html";
    }

    /**
     * Returns the file extension used for the TOC/Index pages.
     * @return the file extension used for the HTML files; default .html.
     */
    protected String getHTMLExtension() {
        return ".html";
    }

    /**
     * Generates the Page List containing the names of all the pages within the report
     * and writes it as the JavaScript entry <code>pageList.js</code>.
     * @param zipStream the zip stream to write the entry to.
     * @param maxPage the maximum number of pages.
     * @throws IOException if the entry cannot be written.
     */
    protected void genPageList(ZipOutputStream zipStream, int maxPage) throws IOException {
        final StringBuffer script = new StringBuffer();
        script.append("var pages = new Array();" + NL);
        // Pages are numbered from 1, leaving pages[0] unset; with maxPage of 3 the array holds
        // page1 to page3 plus the contents extension.
        for (int p = 1; p <= maxPage; p++) {
            script.append("pages[" + p + "] = 'page" + p + getContentsExtension() + "';" + NL);
        }

        // The totals array is emitted only when at least one total was added, so scripts must
        // allow for totals being undefined.
        if (m_PageTotals.size() > 0) {
            script.append(NL);
            script.append("var totals = new Array();" + NL);
            for (int i = 0; i < m_PageTotals.size(); i++) {
                script.append("totals[" + i + "] = " + m_PageTotals.get(i) +";" + NL);
            }
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The script is encoded to UTF-8 in memory first so the writer can be closed without
        // closing the shared zip stream.
        OutputStreamWriter osw = new OutputStreamWriter(baos, "UTF-8");
        osw.write(script.toString());
        osw.flush();
        osw.close();

        // A failure to write the entry ends the render, which would otherwise lack pageList.js.
        ZipEntry zipEntry = new ZipEntry("pageList.js");
        zipStream.putNextEntry(zipEntry);
        zipStream.write(baos.toByteArray());
        zipStream.closeEntry();
    }

    /**
     * Adds resource to a zip stream.
     * @param zipStream the zip stream to write the entry to
     * @param resourceName name of resource
     * @param entryName name for resource in zip stream
     */
    protected void addResource(ZipOutputStream zipStream, String resourceName, String entryName) {
        InputStream is = null;
        try {
            // With a root directory set, resources come from the file system under it; otherwise
            // from the classpath under resources/navigation.
            if (m_RootDir != null) {
                File file = new File(m_RootDir, resourceName);
                is = new FileInputStream(file);
            } else {
                is = m_ClassLoader.getResourceAsStream("resources/navigation/" + resourceName);
            }
            // A resource missing from the classpath is reported like a missing file.
            if (is == null)
                throw new FileNotFoundException("resources/navigation/" + resourceName);

            ZipEntry zipEntry = new ZipEntry(entryName);
            try {
                zipStream.putNextEntry(zipEntry);
                int c;
                while ((c = is.read()) != -1) {
                    zipStream.write(c);
                }
            } finally {
                zipStream.flush();
                zipStream.closeEntry();
            }
        } catch (IOException ioe) {
            // Errors are logged and swallowed, so one missing resource does not stop the rest of
            // the archive.
            ElixirExt.error("HTMLNavigator.error-zipping" + ioe, ioe);
        } finally {
            FileUtil.close(is);
        }
    }

    /**
     * Returns the contents of the Page Index.
     *
     * @return String containing the page index.
     */
    protected String getIndexContents(TOCBuilder tocBuilder) throws IOException {
        return tocBuilder.getIndexContents();
    }

    /**
     * Returns the contents of the TOC Index.
     *
     * @return String containing the TOC index.
     */
    protected String getTOCContents(TOCBuilder tocBuilder) throws IOException {
        return tocBuilder.getTOCContents();
    }

    private void writeIndexHtml(OutputStream zos, String indexContents) throws IOException {
        // The writer is flushed but not closed, since closing it would close the zip stream that
        // later entries still need.
        Writer out = new OutputStreamWriter(zos, "UTF-8");
        out.write(indexContents);
        out.flush();
    }

    /**
     * Returns the index page template with the navigation, page index
     * and TOC index substituted in.
     *
     * @param tocBuilder source of the page and TOC index contents
     * @return String containing the index page.
     * @throws IOException if the index contents cannot be obtained
     */
    private String substituteTOC(TOCBuilder tocBuilder) throws IOException {
        String navigationHtml = getStringResource("common/navigation" + getHTMLExtension());
        // The template folder is the contents extension without its dot, so ".html" gives
        // html/index.html.
        String indexContents = getStringResource(getContentsExtension().substring(1)
                + "/index" + getHTMLExtension());
        String pageIndexContents = getIndexContents(tocBuilder);
        String tocIndexContents = getTOCContents(tocBuilder);

        Map<String, String> vars = new HashMap<String, String>();
        vars.put("navigation", navigationHtml);
        // Null index contents become empty strings so the template placeholders are still
        // replaced.
        vars.put("page-index", pageIndexContents == null ? "" : pageIndexContents);
        vars.put("toc-index", tocIndexContents == null ? "" : tocIndexContents);

        VariableSubstitution vs = new VariableSubstitution(vars);
        return vs.substitute(indexContents);
    }

    /**
     * Reads a navigation resource from the classpath as UTF-8 text.
     * @return the resource contents, or <code>null</code> if it cannot be read.
     */
    private String getStringResource(String resourceName) {

        try {
            m_Log.info("Reading from resource resources/navigation/" + resourceName);
            m_ClassLoader = Thread.currentThread().getContextClassLoader();
            // Any failure, including a missing resource, is logged and turns into a null return.
            InputStream resourceStream = m_ClassLoader.getResourceAsStream("resources/navigation/" + resourceName);
            InputStreamReader reader = new InputStreamReader(resourceStream, "UTF-8");
            StringWriter stringWriter = new StringWriter();
            FileUtil.copyStream(reader, stringWriter, false);
            return stringWriter.toString();
        } catch (Exception e) {
            ElixirExt.error("HTMLNavigator.error-zipping" + e, e);
        }
        return null;
    }

    /** Log */
    private static ElxLoggerJ m_Log = ElxLoggerJ.getLogger(HTMLNavigator.class);
    /** Root directory */
    private File m_RootDir;
    /** ClassLoader */
    private ClassLoader m_ClassLoader;
    /** List of Page Totals */
    private List<Integer> m_PageTotals = new ArrayList<Integer>();

    /** Filename of configuration file listing additional supporting HTML resources */
    private static final String s_filesSpec = "html-files.xml";
    /** New line character. */
    protected static final String NL = System.getProperty("line.separator");

}
