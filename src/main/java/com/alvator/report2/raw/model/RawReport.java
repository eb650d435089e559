/*
 * Holds the in-memory model of one report: its page setups, parameters, data sources, named
 * styles, stylesheet references, sections, sequence steps and per-MIME-type render details, plus
 * report-wide settings that copyAttrs writes onto a JDOM element. Most collection edits send a
 * bean-change notification to change listeners, while the rename and parameter-setting methods
 * flag the report dirty and notify a separate set of dirty listeners. Three script properties are
 * reached through an indexed property scheme whose indexes continue after those of StyledElement,
 * starting at m_IndexOffset, so generic code can read and write them by index or by name. The
 * report remembers its repository file to derive its name, look up other repository files and tell
 * whether the file changed after it was attached. Lifecycle work cascades to the children:
 * loaded() runs after the model is built, deepCopy()/copyInto() build independent copies, and
 * dispose() releases everything.
 */
package com.alvator.report2.raw.model;

import com.alvator.arch.IAdaptable;
import com.alvator.arch.ICachedFile;
import com.alvator.arch.IDirtyState;
import com.alvator.arch.ISecurity;
import com.alvator.arch.StringUtil;
import com.alvator.i18n.Name;
import org.jdom2.Element;
import com.alvator.property.PropertyImplementor;
import com.alvator.property.PropertyType;
import com.alvator.report2.raw.CacheBuilder;
import com.alvator.repository.RMLFileObject;
import com.alvator.sax.BeanUtil;
import com.alvator.sax.ChangeListener;
import com.alvator.sax.ChangeNotifier;
import com.alvator.sax.IBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * The class implements IResourceProvider itself, and the instance initializer makes the report its
 * own default resource provider. That provider is what getAdapter returns when asked for
 * IResourceProvider.
 */
public class RawReport extends StyledElement
   implements IBean, PropertyImplementor, ChangeNotifier, IAdaptable, IDirtyState, ICachedFile, IResourceProvider {
   /**
    * Timestamp taken from the file object when it is attached. isUpToDate compares the file's
    * current timestamp against it.
    */
   private long m_LastModified;
   private RMLFileObject m_FileObject;
   /**
    * Starts false and changes only through setDirty, so that dirty listeners hear about every
    * transition.
    */
   private boolean m_IsDirty;
   
   /**
    * Returns false for every property name, so no property of this class is hidden.
    */
   public static boolean isHidden(String property) {
      return false;
   }
   
   /**
    * Field initializers and the instance initializer have already run when this body starts, so
    * the defaults are in place. Only the Security child is created here. deepCopy relies on this
    * constructor, so a copy keeps this fresh Security when the source has none.
    */
   public RawReport() {
      m_Security = new Security();
   }

   public String getTagName() {
      return "report";
   }

   /**
    * Call after the whole model has been built. The superclass goes first, then each single-valued
    * child that is present, then every element of each list and every value of the two maps.
    * Children added after this call are not visited.
    */
   public void loaded() {
      super.loaded();
      if (m_Metadata != null) m_Metadata.loaded();
      if (m_Security != null) m_Security.loaded();
      if (m_FunctionDefinitions != null) m_FunctionDefinitions.loaded();
      if (m_OnRenderBegin != null) m_OnRenderBegin.loaded();
      if (m_OnRenderEnd != null) m_OnRenderEnd.loaded();
      for (IBean bean : m_PageSetup) bean.loaded();
      for (IBean bean : m_Parameter) bean.loaded();
      for (IBean bean : m_DataSource) bean.loaded();
      for (IBean bean : m_Style.values()) bean.loaded();
      for (IBean bean : m_Stylesheet) bean.loaded();
      for (IBean bean : m_Section) bean.loaded();
      for (IBean bean : m_SequenceStep) bean.loaded();
      for (IBean bean : m_RenderDetails.values()) bean.loaded();
   }

   /**
    * Disposes each child and then drops the reference. The collection fields are set to null
    * rather than cleared, so the report cannot be used afterwards: the list and map getters return
    * null, and methods that iterate, such as loaded or getStyleNames, would throw. The null checks
    * make a second call do nothing.
    */
   public void dispose() {
      if (m_Metadata != null) {
         m_Metadata.dispose();
         m_Metadata = null;
      }
      if (m_Security != null) {
         m_Security.dispose();
         m_Security = null;
      }
      if (m_FunctionDefinitions != null) {
         m_FunctionDefinitions.dispose();
         m_FunctionDefinitions = null;
      }
      if (m_OnRenderBegin != null) {
         m_OnRenderBegin.dispose();
         m_OnRenderBegin = null;
      }
      if (m_OnRenderEnd != null) {
         m_OnRenderEnd.dispose();
         m_OnRenderEnd = null;
      }
      if (m_PageSetup != null) {
         for (IBean bean : m_PageSetup) bean.dispose();
      }
      m_PageSetup = null;
      if (m_Parameter != null) {
         for (IBean bean : m_Parameter) bean.dispose();
      }
      m_Parameter = null;
      if (m_DataSource != null) {
         for (IBean bean : m_DataSource) bean.dispose();
      }
      m_DataSource = null;
      if (m_Style != null) {
         for (IBean bean : m_Style.values()) bean.dispose();
      }
      m_Style = null;
      if (m_Stylesheet != null) {
         for (IBean bean : m_Stylesheet) bean.dispose();
      }
      m_Stylesheet = null;
      if (m_Section != null) {
         for (IBean bean : m_Section) bean.dispose();
      }
      m_Section = null;
      if (m_SequenceStep != null) {
         for (IBean bean : m_SequenceStep) bean.dispose();
      }
      m_SequenceStep = null;
      if (m_RenderDetails != null) {
         for (IBean bean : m_RenderDetails.values()) bean.dispose();
      }
      m_RenderDetails = null;
   }

   /**
    * Writes booleans as "Yes" or "No" and the grid spacing in decimal. With the defaults this
    * gives keep-page-count="Yes", grid-enabled="Yes", grid-visible="No", grid-x="100",
    * grid-y="100" and description="".
    */
   public void copyAttrs(Element element) {

      // The locale is written with Locale.toString, for example "en_US". The locale,
      // repository-base and description attributes are left out when their fields are null.
      if (m_Locale != null) element.setAttribute("locale", m_Locale.toString());
      element.setAttribute("keep-page-count", m_KeepPageCount ? "Yes" : "No");
      element.setAttribute("cache-all-properties", m_CacheAllProperties ? "Yes" : "No");
      if (m_RepositoryBase != null) element.setAttribute("repository-base", m_RepositoryBase);
      element.setAttribute("grid-enabled", m_GridEnabled ? "Yes" : "No");
      element.setAttribute("grid-visible", m_GridVisible ? "Yes" : "No");
      element.setAttribute("grid-x", Integer.toString(m_GridX));
      element.setAttribute("grid-y", Integer.toString(m_GridY));
      if (m_Description != null) element.setAttribute("description", m_Description);
      element.setAttribute("disable-csv-auto-wrap", m_DisableCSVAutoWrap ? "Yes" : "No");
      element.setAttribute("disable-excel-auto-wrap", m_DisableExcelAutoWrap ? "Yes" : "No");
      // The superclass writes its attributes after this class's own.
      super.copyAttrs(element);
   }

   /**
    * Copies only the scalar settings of this class on top of whatever the superclass copy carries.
    * Children and collections are not duplicated here; use deepCopy for an independent model.
    */
   public Object shallowCopy() throws InstantiationException, IllegalAccessException {
      RawReport copy = (RawReport) super.shallowCopy();

      // The provider is copied by reference. When it is the default, meaning the source report
      // itself, the copy's provider is the original report and not the copy.
      copy.m_ResourceProvider = m_ResourceProvider;
      copy.m_Locale = m_Locale;
      copy.m_KeepPageCount = m_KeepPageCount;
      copy.m_CacheAllProperties = m_CacheAllProperties;
      copy.m_RepositoryBase = m_RepositoryBase;
      copy.m_GridEnabled = m_GridEnabled;
      copy.m_GridVisible = m_GridVisible;
      copy.m_GridX = m_GridX;
      copy.m_GridY = m_GridY;
      copy.m_Description = m_Description;
      copy.m_DisableCSVAutoWrap = m_DisableCSVAutoWrap;
      copy.m_DisableExcelAutoWrap = m_DisableExcelAutoWrap;
      return copy;
   }

   /**
    * Dispatches on the exact Class object, so only these four interface types are recognised and
    * any other type gives null. IAdaptable and IDirtyState both yield this report.
    */
   @SuppressWarnings("unchecked") @Override
   public <T> T getAdapter(Class<T> adapterType) {
      if (adapterType == IResourceProvider.class) {
         // Returns whatever provider is set. That is the report itself unless setResourceProvider
         // replaced it, and null if it was set to null.
         return adapterType.cast(m_ResourceProvider);
      } else if (adapterType == ISecurity.class) {
         return adapterType.cast(m_Security);
      } else if (adapterType == IAdaptable.class) {
         return adapterType.cast(this);
      } else if (adapterType == IDirtyState.class) {
         return adapterType.cast(this);
      }
      // not supported
      return null;
   }

   @Override
   public boolean isUpToDate() {
      // Requires setFileObject to have been called first. The check is for equality, not ordering,
      // so any change of the file timestamp, even an earlier one, makes the report out of date.
      return m_LastModified == m_FileObject.lastModified();
   }
   
   @Override
   public void setFileObject(RMLFileObject fileObject) {
      m_FileObject = fileObject;
      // The file object must be non-null, because its timestamp is read right away and becomes the
      // baseline for isUpToDate.
      m_LastModified = m_FileObject.lastModified();
   }

   public RMLFileObject getFileObject() {
      return m_FileObject;
   }
   
   @Override
   public boolean isDirty() {
      return m_IsDirty;
   }

   @Override
   public void setDirty(boolean isDirty) {
      // Listeners fire only on a real transition. Calling setDirty(true) on a report that is
      // already dirty does nothing, so repeated edits notify once.
      if (m_IsDirty != isDirty) {
         m_IsDirty = isDirty;
         // Listeners are called synchronously, in the order they were added. A listener must not
         // add or remove dirty listeners from inside the callback, because the ArrayList iterator
         // would fail.
         for (IDirtyState.Listener listener : m_DirtyListeners) {
            listener.dirtyStateChanged(this);
         }
      }
   }

   @Override
   public void addDirtyListener(com.alvator.arch.IDirtyState.Listener dirtyListener) {
      // Duplicates are kept. A listener added twice is notified twice, and each
      // removeDirtyListener call removes one occurrence.
      m_DirtyListeners.add(dirtyListener);
   }

   @Override
   public void removeDirtyListener(com.alvator.arch.IDirtyState.Listener dirtyListener) {
      m_DirtyListeners.remove(dirtyListener);
   }

   private List<IDirtyState.Listener> m_DirtyListeners = new ArrayList<IDirtyState.Listener>();
   
   /**
    * Stored and returned as given. Nothing else in this class reads it.
    */
   private Map<String, String> m_AliasMap;
   /**
    * These single-valued children are loaded, disposed and deep-copied individually. The three
    * Script fields also back the indexed properties at relative indexes 0, 1 and 2.
    */
   protected Metadata m_Metadata;
   protected Security m_Security;
   protected Script m_FunctionDefinitions;
   protected Script m_OnRenderBegin;
   protected Script m_OnRenderEnd;

   /**
    * The report has no styled parent, so style resolution that walks up the parents stops here.
    */
   public IStyledElement getParentStyledElement() {
      return null;
   }

   /**
    * Name of the report.  This is determined from the RMLFileObject.
    *
    * @return name of the report.
    */
   public String getName() {
      // Needs a file object; it is not checked for null here.
      String fileName = m_FileObject.getName();
      // The suffix test is case-sensitive and strips exactly four characters. "sales.rml" becomes
      // "sales", while "sales.RML" is returned unchanged.
      if (fileName.endsWith(".rml")) {
         fileName = fileName.substring(0, fileName.length() - 4);
      }
      return fileName;
   }

   /**
    * Builds a sorted array holding an empty entry plus every style name. The empty entry can serve
    * as a "no style" choice.
    */
   public String[] getStyleNames() {
      String[]    names;
      Style       style;
      Iterator<Style>  iter;
      int         index;

      // One extra slot is reserved for the empty entry at index 0, so the array length is the
      // style count plus one.
      names = new String[getStyleCount() + 1];
      index = 0;
      names[index] = "";
      for (iter = getStyleIterator(); iter.hasNext(); ) {
         style = iter.next();
         index++;
         names[index] = style.getName();
      }
      // The empty string sorts before any non-empty string, so it stays first. For example, styles
      // "b" and "a" give ["", "a", "b"].
      Arrays.sort(names);
      return names;
   }

   /**
    * Renames any references to the given page setup name in this master.  Does not rename
    * the page setup.
    * @param oldName the old name
    * @param newName the new name
    */
   public void renamePageSetup(String oldName, String newName) {
      Iterator<Section>  iter;
      Section        section;

      for (iter = getSectionIterator(); iter.hasNext(); ) {
         section = iter.next();
         if (oldName.equals(section.getPageSetup())) {
            section.setPageSetup(newName);
         }
      }
      // The report is marked dirty even when no section matched. No bean-change notification is
      // sent.
      setDirty(true);
   }

   /**
    * Renames any references to the given data source name in this master.  Does not rename
    * the data source.
    * @param oldName the old name
    * @param newName the new name
    */
   public void renameDataSource(String oldName, String newName) {
      Iterator<Section>  iter;
      Section        section;

      for (iter = getSectionIterator(); iter.hasNext(); ) {
         section = iter.next();
         if (oldName.equals(section.getDataSource())) {
            section.setDataSource(newName);
         }
      }
      setDirty(true);
   }

   /**
    * Renames any references to the given section (subreport) name in this master.  Does not rename
    * the section (subreport).
    * @param oldName the old name
    * @param newName the new name
    */
   public void renameSection(String oldName, String newName) {
      // Works in two passes. Top-level sequence steps that invoke sections are renamed first, then
      // each section renames the references it holds itself.
      Iterator<ISequenceStep>  iter;
      ISequenceStep            step;
      Iterator<Section>        iter2;
      Section                  section;

      for (iter = getSequenceStepIterator(); iter.hasNext(); ) {
         step = iter.next();
         // Only SectionInvocation steps carry section references here. Other step types are left
         // as they are.
         if (step instanceof SectionInvocation) {
            ((SectionInvocation) step).renameSection(oldName, newName);
         }
      }
      for (iter2 = getSectionIterator(); iter2.hasNext(); ) {
         section = iter2.next();
         section.renameSection(oldName, newName);
      }
      setDirty(true);
   }

   /**
    * Renames any references to the given style in this master.  Does not rename
    * the style.
    * @param oldName the old name
    * @param newName the new name
    */
   public void renameStyle(String oldName, String newName) {
      Iterator<Style>  iter;
      Style        style;

      // Only the base-name links between this report's own styles are updated. Other places that
      // may refer to the style are not visited by this method.
      for (iter = getStyleIterator(); iter.hasNext(); ) {
         style = iter.next();
         if (oldName.equals(style.getBaseName())) {
            style.setBaseName(newName);
         }
      }
      setDirty(true);
   }

   public com.alvator.report2.raw.model.DataSource getDataSource(String name) {
      com.alvator.report2.raw.model.DataSource  source;
      Iterator<com.alvator.report2.raw.model.DataSource>  iter;

      // A null name short-circuits to null. When several data sources share a name, the first in
      // list order is returned.
      if (name == null) return null;
      for (iter = getDataSourceIterator(); iter.hasNext(); ) {
         source = iter.next();
         if (name.equals(source.getName())) {
            return source;
         }
      }
      return null;
   }

   public com.alvator.report2.raw.model.Section getSection(String name) {
      com.alvator.report2.raw.model.Section  section;
      Iterator<com.alvator.report2.raw.model.Section>  iter;

      // Same lookup rules as getDataSource(String): a null name gives null, and the first section
      // with a matching name wins.
      if (name == null) return null;
      for (iter = getSectionIterator(); iter.hasNext(); ) {
         section = iter.next();
         if (name.equals(section.getName())) {
            return section;
         }
      }
      return null;
   }

   /**
    * The stored name is the receiver of equals, so a null argument simply finds nothing and
    * returns null. The first match in list order wins.
    */
   public com.alvator.report2.raw.model.PageSetup getPageSetup(String pageSetupName) {
      com.alvator.report2.raw.model.PageSetup pageSetup;
      Iterator<com.alvator.report2.raw.model.PageSetup> pageSetupIterator = getPageSetupIterator();
      while (pageSetupIterator.hasNext()) {
         pageSetup = pageSetupIterator.next();
         if (pageSetup.getName().equals(pageSetupName)) {
            return pageSetup;
         }
      }
      return null;
   }

   /**
    * Find the parameter with the given key.  If the parameter value is disabled,
    * this method will return null.
    * @param key the key to search for.
    * @return a the parameter with the given key.
    */
   public Parameter getParameter(String key) {
      Iterator<Parameter> iter;
      Parameter           parameter;

      for (iter = getParameterIterator(); iter.hasNext();) {
         parameter = iter.next();
         if (parameter.getKey().equals(key) && parameter.isEnabled()) {
            return parameter;
         }
      }
      return null;
   }

   /**
    * Set the parameter with the specified name to the specified value.
    * @param key  The parameter key.
    * @param value  The parameter value.
    */
   public void setParameter(String key, String value) {
      // Because getParameter ignores disabled entries, a key whose only parameter is disabled gets
      // a second, enabled parameter appended instead of being re-enabled. The list then holds
      // both.
      Parameter parameter = getParameter(key);
      if (parameter == null) {
          parameter = new Parameter(key, value);
          parameter.setEnabled(Boolean.TRUE);
          // Added straight to the list, so no bean-change notification is sent. The dirty flag set
          // below is the only signal.
          m_Parameter.add(parameter);
      }
      else {
          parameter.setValue(value);
      }
      setDirty(true);
   }

   /**
    * Set the parameter properties.
    * @param properties the map of key value pairs.
    */
   public void setParameters(Properties properties) {
      // The raw cast assumes every key is a String. Properties.getProperty returns null for a
      // value that is not a String. Each key goes through setParameter, but dirty listeners fire
      // at most once because setDirty ignores repeated true values.
      for (String key : (Set<String>) (Set) properties.keySet()) {
         setParameter(key, properties.getProperty(key));
      }
   }

   /**
    * Gets the parameter value.
    * @param key the parameter name (i.e. key)
    * @return parameter value or null if the parameter doesn't exist or if it does exist buth the value is disabled, this method returns null.
    */
   public String getParameterValue(String key) {
      // Gives the value of the first enabled parameter with this key, or null when there is none.
      Parameter parameter = getParameter(key);
      if (parameter != null && parameter.isEnabled()) {
         return parameter.getValue();
      }
      return null;
   }

   public RMLFileObject getFile(String relativeFilePath) {
      if (m_FileObject != null) {
         // The path is looked up in the repository that holds this report's file. Without a file
         // object the method returns null.
         return m_FileObject.getRepository().getFileJ(relativeFilePath);
      }
      return null;
   }

   /**
    * Same result as getParameterValue: the value of the first enabled parameter with this key, or
    * null.
    */
   public String getProperty(String key) {
      Parameter parameter = getParameter(key);
      if (parameter != null && parameter.isEnabled()) {
         return parameter.getValue();
      }
      return null;
   }

   /**
    * Resolves a URL to this RMLFileObject in a repository.  If the input url contains a ":" or if it
    * begins with a "/", the url is returned as the resolved url.  Otherwise, the repository base is
    * prepended.
    * @param url The url to be resolved.
    * @return The resolved url.  If the repository base is null or empty, the original url is returned.
    */
   public String resolveRepositoryURL(String url) {
      if (StringUtil.isEmpty(url)) return url;
      if (url.indexOf(':') >= 0) return url;
      if (url.startsWith("/")) return url;
      if (StringUtil.isEmpty(m_RepositoryBase)) return url;
      // Plain concatenation with no separator inserted. A base of "reports" with "a.png" gives
      // "reportsa.png", so the base needs its own trailing slash.
      return m_RepositoryBase + url;
   }

   /**
    * Converts a url to a relative repository URL.  This method will get the relative part of the repository
    * base which is used for resource resolition.
    * @param url The url which should have the repository base prepended.
    * @return The URL the represents the relative path to the repository or the same url if it doesn't
    * start with the repository base.
    */
   public String getRelativeRepositoryURL(String url) {
      // Reverses resolveRepositoryURL. With base "reports/", "reports/img/a.png" becomes
      // "img/a.png", and a URL that does not start with the base is returned unchanged.
      if (StringUtil.isEmpty(m_RepositoryBase)) return url;
      if (url.startsWith(m_RepositoryBase)) {
         return url.substring(m_RepositoryBase.length());
      }
      return url;
   }

   /**
    * Override all properties with computed or default value.
    */
   public void cacheAllProperties() {
      // The work is delegated to CacheBuilder.build, which receives this report.
      CacheBuilder.build(this);
   }

   /**
    * @return the aliasMap
    */
   public Map<String, String> getAliasMap() {
      return m_AliasMap;
   }

   /**
    * @param aliasMap the aliasMap to set
    */
   public void setAliasMap(Map<String, String> aliasMap) {
      m_AliasMap = aliasMap;
   }

   /**
    * Returns the metadata attribute.
    *
    * @return the metadata
    */
   public Metadata getMetadata() {
      return m_Metadata;
   }

   /**
    * Sets the metadata attribute.
    *
    * @param metadata the metadata to set
    */
   public void setMetadata(Metadata metadata) {
      // These plain setters for metadata and security neither notify change listeners nor mark the
      // report dirty.
      m_Metadata = metadata;
   }

   /**
    * Returns the security attribute.
    *
    * @return the security
    */
   public Security getSecurity() {
      return m_Security;
   }

   /**
    * Sets the security attribute.
    *
    * @param security the security to set
    */
   public void setSecurity(Security security) {
      m_Security = security;
   }

   /**
    * Every page-setup edit sends "RawReport.PageSetup" to change listeners. None of the collection
    * edits mark the report dirty.
    */
   public void addPageSetup(PageSetup e) {
      m_PageSetup.add(e);
      notifyChanged("RawReport.PageSetup");
   }

   public void addPageSetup(int i, PageSetup e) {
      m_PageSetup.add(i, e);
      notifyChanged("RawReport.PageSetup");
   }

   public void addAllPageSetups(Collection<PageSetup> c) {
      m_PageSetup.addAll(c);
      notifyChanged("RawReport.PageSetup");
   }

   public int indexOfPageSetup(PageSetup e) {
      return m_PageSetup.indexOf(e);
   }

   public void removePageSetup(PageSetup e) {
      m_PageSetup.remove(e);
      notifyChanged("RawReport.PageSetup");
   }

   /**
    * Notifies even when no element of c was present. The raw Collection type accepts any elements,
    * and only equal ones are removed.
    */
   public void removeAllPageSetups(Collection c) {
      m_PageSetup.removeAll(c);
      notifyChanged("RawReport.PageSetup");
   }

   public void removeAllPageSetups() {
      m_PageSetup.clear();
      notifyChanged("RawReport.PageSetup");
   }

   public PageSetup getPageSetup(int i) {
      return m_PageSetup.get(i);
   }

   public int getPageSetupCount() {
      return m_PageSetup.size();
   }

   public Iterator<PageSetup> getPageSetupIterator() {
      return m_PageSetup.iterator();
   }

   /**
    * Returns the live list. Changes made through it bypass the change notifications.
    */
   public List<PageSetup> getPageSetupList() {
      return m_PageSetup;
   }

   /**
    * Adopts the given list by reference instead of copying it, then notifies.
    */
   public void setPageSetupList(List<PageSetup> pageSetupList) {
       m_PageSetup = pageSetupList;
       notifyChanged("RawReport.PageSetup");
   }

   /**
    * Parameter edits, unlike those on the other lists, send no bean-change notification.
    */
   public void addParameter(Parameter e) {
      m_Parameter.add(e);
   }

   public void addParameter(int i, Parameter e) {
      m_Parameter.add(i, e);
   }

   public void addAllParameters(Collection<Parameter> c) {
      m_Parameter.addAll(c);
   }

   public int indexOfParameter(Parameter e) {
      return m_Parameter.indexOf(e);
   }

   public void removeParameter(Parameter e) {
      m_Parameter.remove(e);
   }

   public void removeAllParameters(Collection c) {
      m_Parameter.removeAll(c);
   }

   public void removeAllParameters() {
      m_Parameter.clear();
   }

   public Parameter getParameter(int i) {
      return m_Parameter.get(i);
   }

   public int getParameterCount() {
      return m_Parameter.size();
   }

   public Iterator<Parameter> getParameterIterator() {
      return m_Parameter.iterator();
   }

   public List<Parameter> getParameterList() {
      return m_Parameter;
   }

   /**
    * Replaces the list by reference without notifying anyone.
    */
   public void setParameterList(List<Parameter> parameterList) {
       m_Parameter = parameterList;
   }

   public void addDataSource(DataSource e) {
      m_DataSource.add(e);
      notifyChanged("RawReport.DataSource");
   }

   public void addDataSource(int i, DataSource e) {
      m_DataSource.add(i, e);
      notifyChanged("RawReport.DataSource");
   }

   public void addAllDataSources(Collection<DataSource> c) {
      m_DataSource.addAll(c);
      notifyChanged("RawReport.DataSource");
   }

   public int indexOfDataSource(DataSource e) {
      return m_DataSource.indexOf(e);
   }

   public void removeDataSource(DataSource e) {
      m_DataSource.remove(e);
      notifyChanged("RawReport.DataSource");
   }

   /**
    * Data-source edits follow the page-setup pattern and send "RawReport.DataSource" after each
    * change, even when nothing was removed.
    */
   public void removeAllDataSources(Collection c) {
      m_DataSource.removeAll(c);
      notifyChanged("RawReport.DataSource");
   }

   public void removeAllDataSources() {
      m_DataSource.clear();
      notifyChanged("RawReport.DataSource");
   }

   public DataSource getDataSource(int i) {
      return m_DataSource.get(i);
   }

   public int getDataSourceCount() {
      return m_DataSource.size();
   }

   public Iterator<DataSource> getDataSourceIterator() {
      return m_DataSource.iterator();
   }

   public List<DataSource> getDataSourceList() {
      return m_DataSource;
   }

   public void setDataSourceList(List<DataSource> dataSourceList) {
       m_DataSource = dataSourceList;
       notifyChanged("RawReport.DataSource");
   }

   /**
    * The style is keyed by the name it has at insertion time, and the report becomes its parent.
    */
   public void addStyle(Style s) {
      String name = s.getName();
      // A style already stored under the same name is replaced. The replaced style keeps its
      // parent link to this report.
      m_Style.put(name, s);
      s.setParent(this);
      notifyChanged("RawReport.Style");
   }

   public void removeStyle(Style s) {
      String name = s.getName();
      // The lookup uses the style's current name. If the style was renamed after it was added, its
      // entry stays under the old key, while its parent link is still cleared.
      m_Style.remove(name);
      s.setParent(null);
      notifyChanged("RawReport.Style");
   }

   public Style getStyle(String name) {
      return m_Style.get(name);
   }

   /**
    * The map is a TreeMap by default, so iteration follows ascending name order.
    */
   public Iterator<Style> getStyleIterator() {
      return m_Style.values().iterator();
   }

   public int getStyleCount() {
      return m_Style.size();
   }

   public Map<String,Style> getStyleMap() {
      return m_Style;
   }

   /**
    * The map is adopted by reference. Parent links of the styles inside it are not set, and their
    * order depends on the type of map passed in.
    */
   public void setStyleMap(Map<String,Style> styleMap) {
       m_Style = styleMap;
       notifyChanged("RawReport.Style");
   }

   /**
    * Stylesheet edits send "RawReport.Stylesheet" to change listeners after each change.
    */
   public void addStylesheet(StylesheetRef e) {
      m_Stylesheet.add(e);
      notifyChanged("RawReport.Stylesheet");
   }

   public void addStylesheet(int i, StylesheetRef e) {
      m_Stylesheet.add(i, e);
      notifyChanged("RawReport.Stylesheet");
   }

   public void addAllStylesheets(Collection<StylesheetRef> c) {
      m_Stylesheet.addAll(c);
      notifyChanged("RawReport.Stylesheet");
   }

   public int indexOfStylesheet(StylesheetRef e) {
      return m_Stylesheet.indexOf(e);
   }

   public void removeStylesheet(StylesheetRef e) {
      m_Stylesheet.remove(e);
      notifyChanged("RawReport.Stylesheet");
   }

   public void removeAllStylesheets(Collection c) {
      m_Stylesheet.removeAll(c);
      notifyChanged("RawReport.Stylesheet");
   }

   public void removeAllStylesheets() {
      m_Stylesheet.clear();
      notifyChanged("RawReport.Stylesheet");
   }

   public StylesheetRef getStylesheet(int i) {
      return m_Stylesheet.get(i);
   }

   public int getStylesheetCount() {
      return m_Stylesheet.size();
   }

   public Iterator<StylesheetRef> getStylesheetIterator() {
      return m_Stylesheet.iterator();
   }

   public List<StylesheetRef> getStylesheetList() {
      return m_Stylesheet;
   }

   public void setStylesheetList(List<StylesheetRef> stylesheetList) {
       m_Stylesheet = stylesheetList;
       notifyChanged("RawReport.Stylesheet");
   }

   /**
    * Each added section gets a back-reference to this report. removeSection and the removeAll
    * variants clear that link again.
    */
   public void addSection(Section e) {
      m_Section.add(e);
      e.setRawReport(this);
      notifyChanged("RawReport.Section");
   }

   public void addSection(int i, Section e) {
      m_Section.add(i, e);
      e.setRawReport(this);
      notifyChanged("RawReport.Section");
   }

   /**
    * All sections are appended first, then each one is linked to this report.
    */
   public void addAllSections(Collection<Section> c) {
      m_Section.addAll(c);
      for (Section section : c) {
         section.setRawReport(this);
      }
      notifyChanged("RawReport.Section");
   }

   public int indexOfSection(Section e) {
      return m_Section.indexOf(e);
   }

   public void removeSection(Section e) {
      m_Section.remove(e);
      e.setRawReport(null);
      notifyChanged("RawReport.Section");
   }

   /**
    * Every element of c has its back-reference cleared, whether or not it was in this report's
    * list. The cast assumes c holds only Sections.
    */
   public void removeAllSections(Collection c) {
      m_Section.removeAll(c);
      for (Section section : (Collection<Section>) c) {
         section.setRawReport(null);
      }
      notifyChanged("RawReport.Section");
   }

   /**
    * Links are cleared while the sections are still in the list, and only then is the list
    * emptied.
    */
   public void removeAllSections() {
      for (Section section : m_Section) {
         section.setRawReport(null);
      }
      m_Section.clear();
      notifyChanged("RawReport.Section");
   }

   public Section getSection(int i) {
      return m_Section.get(i);
   }

   public int getSectionCount() {
      return m_Section.size();
   }

   public Iterator<Section> getSectionIterator() {
      return m_Section.iterator();
   }

   public List<Section> getSectionList() {
      return m_Section;
   }

   /**
    * The list is adopted as is. The back-references of the new sections are not set here.
    */
   public void setSectionList(List<Section> sectionList) {
       m_Section = sectionList;
       notifyChanged("RawReport.Section");
   }

   /**
    * Sequence-step edits send "RawReport.SequenceStep" after each change.
    */
   public void addSequenceStep(ISequenceStep e) {
      m_SequenceStep.add(e);
      notifyChanged("RawReport.SequenceStep");
   }

   public void addSequenceStep(int i, ISequenceStep e) {
      m_SequenceStep.add(i, e);
      notifyChanged("RawReport.SequenceStep");
   }

   public void addAllSequenceSteps(Collection<ISequenceStep> c) {
      m_SequenceStep.addAll(c);
      notifyChanged("RawReport.SequenceStep");
   }

   public int indexOfSequenceStep(ISequenceStep e) {
      return m_SequenceStep.indexOf(e);
   }

   public void removeSequenceStep(ISequenceStep e) {
      m_SequenceStep.remove(e);
      notifyChanged("RawReport.SequenceStep");
   }

   public void removeAllSequenceSteps(Collection c) {
      m_SequenceStep.removeAll(c);
      notifyChanged("RawReport.SequenceStep");
   }

   public void removeAllSequenceSteps() {
      m_SequenceStep.clear();
      notifyChanged("RawReport.SequenceStep");
   }

   public ISequenceStep getSequenceStep(int i) {
      return m_SequenceStep.get(i);
   }

   public int getSequenceStepCount() {
      return m_SequenceStep.size();
   }

   public Iterator<ISequenceStep> getSequenceStepIterator() {
      return m_SequenceStep.iterator();
   }

   public List<ISequenceStep> getSequenceStepList() {
      return m_SequenceStep;
   }

   public void setSequenceStepList(List<ISequenceStep> sequenceStepList) {
       m_SequenceStep = sequenceStepList;
       notifyChanged("RawReport.SequenceStep");
   }

   /**
    * Render details are keyed by MIME type, so adding a second entry for the same type replaces
    * the first. No notification is sent.
    */
   public void addRenderDetails(RenderDetails e) {
      m_RenderDetails.put(e.getMimeType(), e);
   }

   public void removeRenderDetails(RenderDetails e) {
      // Removes whatever entry sits under this object's MIME type, even if it is a different
      // RenderDetails instance.
      m_RenderDetails.remove(e.getMimeType());
   }

   public RenderDetails getRenderDetails(String key) {
      return m_RenderDetails.get(key);
   }

   public Iterator<RenderDetails> getRenderDetailsIterator() {
      return m_RenderDetails.values().iterator();
   }

   public int getRenderDetailsCount() {
      return m_RenderDetails.size();
   }

   public Map<String,RenderDetails> getRenderDetailsMap() {
      return m_RenderDetails;
   }

   public void setRenderDetailsMap(Map<String,RenderDetails> renderDetailsMap) {
       m_RenderDetails = renderDetailsMap;
   }

   public IResourceProvider getResourceProvider() {
      return m_ResourceProvider;
   }

   /**
    * getAdapter(IResourceProvider.class) returns this value, so setting null makes that lookup
    * return null.
    */
   public void setResourceProvider(IResourceProvider resourceProvider) {
      m_ResourceProvider = resourceProvider;
   }

   public java.util.Locale getLocale() {
      return m_Locale;
   }

   public void setLocale(java.util.Locale locale) {
      m_Locale = locale;
   }

   public boolean isKeepPageCount() {
      return m_KeepPageCount;
   }

   /**
    * This setter and the other scalar setters below neither notify change listeners nor mark the
    * report dirty.
    */
   public void setKeepPageCount(boolean keepPageCount) {
      m_KeepPageCount = keepPageCount;
   }

   public boolean isCacheAllProperties() {
      return m_CacheAllProperties;
   }

   public void setCacheAllProperties(boolean cacheAllProperties) {
      m_CacheAllProperties = cacheAllProperties;
   }

   public String getRepositoryBase() {
      return m_RepositoryBase;
   }

   public void setRepositoryBase(String repositoryBase) {
      m_RepositoryBase = repositoryBase;
   }

   public boolean isGridEnabled() {
      return m_GridEnabled;
   }

   public void setGridEnabled(boolean gridEnabled) {
      m_GridEnabled = gridEnabled;
   }

   public boolean isGridVisible() {
      return m_GridVisible;
   }

   public void setGridVisible(boolean gridVisible) {
      m_GridVisible = gridVisible;
   }

   public int getGridX() {
      return m_GridX;
   }

   public void setGridX(int gridX) {
      m_GridX = gridX;
   }

   public int getGridY() {
      return m_GridY;
   }

   public void setGridY(int gridY) {
      m_GridY = gridY;
   }

   public String getDescription() {
      return m_Description;
   }

   public void setDescription(String description) {
      m_Description = description;
   }

   public boolean isDisableCSVAutoWrap() {
      return m_DisableCSVAutoWrap;
   }

   public void setDisableCSVAutoWrap(boolean disableCSVAutoWrap) {
      m_DisableCSVAutoWrap = disableCSVAutoWrap;
   }

   public boolean isDisableExcelAutoWrap() {
      return m_DisableExcelAutoWrap;
   }

   public void setDisableExcelAutoWrap(boolean disableExcelAutoWrap) {
      m_DisableExcelAutoWrap = disableExcelAutoWrap;
   }

   protected List<PageSetup> m_PageSetup = new ArrayList<PageSetup>();
   protected List<Parameter> m_Parameter = new ArrayList<Parameter>();
   protected List<DataSource> m_DataSource = new ArrayList<DataSource>();
   /**
    * A TreeMap keeps style names in ascending order for iteration and deep copies.
    */
   protected Map<String,Style> m_Style = new TreeMap<String,Style>();
   protected List<StylesheetRef> m_Stylesheet = new ArrayList<StylesheetRef>();
   protected List<Section> m_Section = new ArrayList<Section>();
   protected List<ISequenceStep> m_SequenceStep = new ArrayList<ISequenceStep>();
   /**
    * HashMap iteration order is unspecified, so loaded, dispose and copies visit render details in
    * no fixed order.
    */
   protected Map<String,RenderDetails> m_RenderDetails = new HashMap<String,RenderDetails>();
   /**
    * Excluded from Java serialization.
    */
   protected transient IResourceProvider m_ResourceProvider;
   protected java.util.Locale m_Locale;
   protected boolean m_KeepPageCount;
   protected boolean m_CacheAllProperties;
   protected String m_RepositoryBase;
   protected boolean m_GridEnabled;
   protected boolean m_GridVisible;
   protected int m_GridX;
   protected int m_GridY;
   protected String m_Description;
   protected boolean m_DisableCSVAutoWrap;
   protected boolean m_DisableExcelAutoWrap;

   {
      // Runs after the field initializers above and before the constructor body. The report
      // becomes its own resource provider, and these defaults are what copyAttrs writes for a new
      // report.
      m_ResourceProvider = this;
      m_KeepPageCount = true;
      m_CacheAllProperties = true;
      m_GridEnabled = true;
      m_GridVisible = false;
      m_GridX = 100;
      m_GridY = 100;
      m_Description = "";
   }

   /**
    * Created lazily on the first addChangeListener and dropped again when the last listener is
    * removed, so a report with no listeners holds no set.
    */
   private java.util.Set<ChangeListener> m_ChangeListeners;

   /**
    * @see com.alvator.sax.ChangeNotifier#addChangeListener(ChangeListener)
    */
   public void addChangeListener(ChangeListener listener) {
      if (m_ChangeListeners == null) m_ChangeListeners = new java.util.HashSet<ChangeListener>();
      // It is a HashSet, so duplicate registrations are ignored and notification order is
      // unspecified.
      m_ChangeListeners.add(listener);
   }

   /**
    * @see com.alvator.sax.ChangeNotifier#removeChangeListener(ChangeListener)
    */
   public void removeChangeListener(ChangeListener listener) {
      // Must only be called after at least one addChangeListener; otherwise the set is null.
      m_ChangeListeners.remove(listener);
      // Reset to null when empty, so notifyChanged skips the loop entirely.
      if (m_ChangeListeners.size() == 0) m_ChangeListeners = null;
   }

   /**
   *
   * @param propertyName property name.
   */
   public void notifyChanged(String propertyName) {
      if (m_ChangeListeners != null) {
         for (ChangeListener listener : m_ChangeListeners) {
            listener.beanChanged(this, propertyName);
         }
      }
   }

   /**
    * Fills every property that has no local value, inherited indexes included, with its default.
    * This class's own three defaults are null, so its unset scripts stay null.
    */
   public void cacheProperties() {
      int count = getPropertyCount();
      for (int i = 0; i < count; i++) {
         if (getLocalPropertyValue(i) == null) {
            setPropertyValue(i, getDefaultPropertyValue(i));
         }
      }
   }

   public Script getFunctionDefinitions() {
      if (m_FunctionDefinitions != null) {
         return m_FunctionDefinitions;
      }
      // m_IndexOffset + 1 - 1 is relative index 0. The default for this class's own indexes is
      // null, so the getter returns null when no script is set.
      return (Script) getDefaultPropertyValue(m_IndexOffset + 1 - 1);
   }
   public void setFunctionDefinitions(Script functionDefinitions) {
      m_FunctionDefinitions = functionDefinitions;
   }
   public Script getOnRenderBegin() {
      if (m_OnRenderBegin != null) {
         return m_OnRenderBegin;
      }
      return (Script) getDefaultPropertyValue(m_IndexOffset + 2 - 1);
   }
   /**
    * The script gets the tag name "on-render-begin" so that it is identified as this particular
    * script. setPropertyValue sets the same tag name, and setOnRenderEnd does the same with
    * "on-render-end".
    */
   public void setOnRenderBegin(Script onRenderBegin) {
      m_OnRenderBegin = onRenderBegin;
      if (m_OnRenderBegin != null) {
          m_OnRenderBegin.setTagName("on-render-begin");
      }
   }
   public Script getOnRenderEnd() {
      if (m_OnRenderEnd != null) {
         return m_OnRenderEnd;
      }
      return (Script) getDefaultPropertyValue(m_IndexOffset + 3 - 1);
   }
   public void setOnRenderEnd(Script onRenderEnd) {
      m_OnRenderEnd = onRenderEnd;
      if (m_OnRenderEnd != null) {
          m_OnRenderEnd.setTagName("on-render-end");
      }
   }

   /**
    * This class's own names are added first, then the inherited ones.
    */
   public void getPropertyNames(java.util.Set<com.alvator.i18n.Name> result) {
      result.addAll(Arrays.asList(m_PropertyNames));
      super.getPropertyNames(result);
   }

   /**
    * If StyledElement has 10 properties, the count is 10 + 3 = 13, and the three scripts sit at
    * indexes 10, 11 and 12.
    */
   public int getPropertyCount() {
      return m_IndexOffset + m_PropertyNameStrings.length;
   }
   
   public static int getStaticPropertyCount() {
      return m_IndexOffset + m_PropertyNameStrings.length;
   }

   /**
    * Looks among this class's own names first. A hit at position 1 with an offset of 10 returns
    * 11, and a miss falls back to the superclass.
    */
   public int getPropertyIndex(String name) {
      int index = com.alvator.sax.BeanUtil.indexOf(name, m_PropertyNameStrings);
      if (index < 0) {
         return super.getPropertyIndex(name);
      }
      return index + m_IndexOffset;
   }

   public com.alvator.property.Property getProperty(com.alvator.i18n.Name name) {
      int index0 = com.alvator.sax.BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
      if (index0 < 0) {
         return super.getProperty(name);
      }
      // Wraps this report together with the absolute index, so later reads and writes go through
      // the indexed accessors.
      return new com.alvator.property.Property(this, index0 + m_IndexOffset);
   }

   /**
    * Indexes below the offset belong to the superclass. Indexes past offset + 2 run off the end of
    * the array.
    */
   public Name getPropertyName(int index) {
      if (index < m_IndexOffset) {
         return super.getPropertyName(index);
      }
      return m_PropertyNames[index - m_IndexOffset];
   }

   public PropertyType getPropertyType(int index) {
      if (index < m_IndexOffset) {
         return super.getPropertyType(index);
      }
      return m_PropertyTypes[index - m_IndexOffset];
   }

   /**
    * Indexes below the offset go to the superclass. The rest are cast to Script, and a wrong type
    * raises a ClassCastException that is rethrown as an IllegalArgumentException naming the
    * relative index and the value's class.
    */
   public void setPropertyValue(int index, Object value) {
      if (index < m_IndexOffset) {
         super.setPropertyValue(index, value);
      }
      else {
         try {
            switch (index - m_IndexOffset) {
               case 0: {
                  m_FunctionDefinitions = (Script) value;
                  break;
               }
               case 1: {
                  m_OnRenderBegin = (Script) value;
                  if (m_OnRenderBegin != null) {
                      m_OnRenderBegin.setTagName("on-render-begin");
                  }
                  break;
               }
               case 2: {
                  m_OnRenderEnd = (Script) value;
                  if (m_OnRenderEnd != null) {
                      m_OnRenderEnd.setTagName("on-render-end");
                  }
                  break;
               }
               default:
                  throw new IllegalArgumentException("No such property index: "
                     + (index - m_IndexOffset) + " in "+ getClass());
            }
         }
         catch (Exception ex) {
            // The default case's exception is caught here too and wrapped again.
            throw new IllegalArgumentException("Error setting " + (index - m_IndexOffset) + " with " + value + "("
               + (value == null ? null : value.getClass()) + ") : " + ex);
         }
      }
   }

   /**
    * Names not declared by this class are resolved by the superclass. Own names are turned into an
    * absolute index and read through getPropertyValue(int).
    */
   public Object getPropertyValue(Name name) {
      int index0 = com.alvator.sax.BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
      if (index0 < 0) {
         return super.getPropertyValue(name);
      }
      return getPropertyValue(index0 + m_IndexOffset);
   }

    /**
     * Tests whether the property value is defined locally on this level.  This
     * is different from hasPropertyValue in that the property could be resolved
     * from some other level.  This method should not indicate whether the property
     * is currently defined at the bean level.
     *
     * @param index the index of the property.
     * @return false, if the property value is not defined on this level.
     */
    public boolean isLocalPropertyValue(int index) {
        // A null local value counts as not defined, so a script explicitly set to null looks the
        // same as one never set.
        return getLocalPropertyValue(index) != null;
    }

    /**
     * Return the property value without trying to resolve from a parent or any
     * other means.
     *
     * @param index the index of the property..
     * @return the local property value or null if it has not been defined at 
     * this level.
     */
    protected Object getLocalPropertyValue(int index) {
        // Relative indexes 0 to 2 return the script fields directly. Anything larger throws, and
        // the message shows the absolute index.
        if (index < m_IndexOffset) {
            return super.getLocalPropertyValue(index);
        }
        switch (index - m_IndexOffset) {
            case 0: return m_FunctionDefinitions;
            case 1: return m_OnRenderBegin;
            case 2: return m_OnRenderEnd;
            default: throw new IllegalArgumentException(
                    "No such property index " + index + " in " + getClass());
        }
    }

   /**
    * This class supplies no defaults for its own indexes; only inherited indexes can have one.
    */
   protected Object getDefaultPropertyValue(int index) {
      if (index < m_IndexOffset) {
         return super.getDefaultPropertyValue(index);
      }
      return null;
   }

   /**
    * The order fixes relative indexes 0, 1 and 2 used by the switch statements and getters, and
    * each entry of m_PropertyTypeStrings must sit at the same position.
    */
   private static String[] m_PropertyNameStrings = {
      "RawReport.FunctionDefinitions".intern(),
      "RawReport.OnRenderBegin".intern(),
      "RawReport.OnRenderEnd".intern()
   };

   private static String[] m_PropertyTypeStrings = {
      "Script",
      "Script",
      "Script"
   };

   /**
    * Equals StyledElement's static property count, so this class's indexes begin right after every
    * inherited one.
    */
   private static int m_IndexOffset;
   private static Name[] m_PropertyNames;
   private static PropertyType[] m_PropertyTypes;

   static {
      // The name and type arrays above are set before this block because they appear earlier in
      // the text. If anything throws, the error is logged and the class still loads, and the name
      // and type arrays may be missing or only partly filled.
      try {
         m_IndexOffset = StyledElement.getStaticPropertyCount();
         final int length = m_PropertyNameStrings.length;
         m_PropertyNames = new Name[length];
         m_PropertyTypes = new PropertyType[length];
         for (int i = 0; i < length; i++) {
            m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
            m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
         }
      }
      catch (Throwable ex) {
         logError("Error in property initialization", ex);
      }
   }

   public static int getIndexOffset() {
      return m_IndexOffset;
   }

    /**
     * Gets a deep copy of this object.
     *
     * @return a deep copy of this object.
     */
    public RawReport deepCopy() {
        RawReport copy =  new RawReport();
        copyInto(copy);
        return copy;
    }

    /**
     * Copies this object into a given target object.
     *
     * @param target the object into which copy should be placed.
     */
    protected void copyInto(RawReport target) {

        super.copyInto(target);
        // The provider is shared by reference. When the source is its own provider, the copy
        // points back to the source report.
        target.m_ResourceProvider = m_ResourceProvider;
        target.m_Locale = m_Locale;
        target.m_KeepPageCount = m_KeepPageCount;
        target.m_CacheAllProperties = m_CacheAllProperties;
        target.m_RepositoryBase = m_RepositoryBase;
        target.m_GridEnabled = m_GridEnabled;
        target.m_GridVisible = m_GridVisible;
        target.m_GridX = m_GridX;
        target.m_GridY = m_GridY;
        target.m_Description = m_Description;
        target.m_DisableCSVAutoWrap = m_DisableCSVAutoWrap;
        target.m_DisableExcelAutoWrap = m_DisableExcelAutoWrap;

        if (m_Metadata != null) target.m_Metadata = m_Metadata.deepCopy();
        // When the source has no Security, the target keeps the one its constructor created.
        if (m_Security != null) target.m_Security = m_Security.deepCopy();
        if (m_FunctionDefinitions != null) target.m_FunctionDefinitions = m_FunctionDefinitions.deepCopy();
        if (m_OnRenderBegin != null) target.m_OnRenderBegin = m_OnRenderBegin.deepCopy();
        if (m_OnRenderEnd != null) target.m_OnRenderEnd = m_OnRenderEnd.deepCopy();


        // Fresh lists replace the target's, so it holds only copies. The add methods link copied
        // styles and sections to the target and notify the target's change listeners.
        target.m_PageSetup = new ArrayList<PageSetup>();
        for (PageSetup e : m_PageSetup) {
           target.addPageSetup(e.deepCopy());
        }

        target.m_Parameter = new ArrayList<Parameter>();
        for (Parameter e : m_Parameter) {
           target.addParameter(e.deepCopy());
        }

        target.m_DataSource = new ArrayList<DataSource>();
        for (DataSource e : m_DataSource) {
           target.addDataSource(e.deepCopy());
        }

        // Like the source's, the copy's styles are sorted by name.
        target.m_Style = new TreeMap<String,Style>();
        for (Map.Entry<String,Style> e : m_Style.entrySet()) {
           // Each copied style is keyed by its own name through addStyle, and the TreeMap keeps
           // names in order.
           target.addStyle(e.getValue().deepCopy());
        }

        target.m_Stylesheet = new ArrayList<StylesheetRef>();
        for (StylesheetRef e : m_Stylesheet) {
           target.addStylesheet(e.deepCopy());
        }

        target.m_Section = new ArrayList<Section>();
        for (Section e : m_Section) {
           // addSection gives each copied section a back-reference to the target report.
           target.addSection(e.deepCopy());
        }

        target.m_SequenceStep = new ArrayList<ISequenceStep>();
        for (ISequenceStep e : m_SequenceStep) {
           target.addSequenceStep(e.deepCopy());
        }

        target.m_RenderDetails = new HashMap<String,RenderDetails>();
        for (Map.Entry<String,RenderDetails> e : m_RenderDetails.entrySet()) {
           // Each copy is keyed by its own MIME type. Entries with the same type collapse into
           // one.
           target.addRenderDetails(e.getValue().deepCopy());
        }

    }
}
