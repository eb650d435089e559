package com.alvator.report2.raw

import java.lang.reflect.Method
import java.util.Locale

import scala.jdk.CollectionConverters._

import org.jdom2.{Document, Element, Text}
import org.jdom2.input.SAXBuilder
import org.jdom2.input.sax.XMLReaders

import com.alvator.arch.ElxLoggerJ
import com.alvator.i18n.Name
import com.alvator.property.PropertyImplementor
import com.alvator.report2.raw.model.{RawReport, Style}
import com.alvator.repository.RMLFileObject
import com.alvator.sax.IBean

/**
 * Reads an RML file into the raw report model. Elements become beans through the tag names of
 * the model classes (or through the type of the parent's setter for role tags such as
 * "render-if"), attributes go to the bean's setters, child beans to the parent's add/set methods,
 * foreign XML to setDocument and character data to addText. Absent attributes leave the bean's
 * values unset, so they keep resolving through the styles.
 */
object RMLUtil {
    private val log = ElxLoggerJ.getLogger("com.alvator.report2.raw.RMLUtil")

    private val beanClasses =
        """RawReport Metadata Security Script PageSetup Parameter DataSource Style StylesheetRef Section
          |SectionInvocation RenderDetails SectionHeader SectionFooter PageHeader PageFooter Detail Group
          |GroupHeader GroupFooter RulerMark Format ControlSource Field Line Rectangle Image PageBreak Table
          |TableHeader TableBody TableFooter HBox VBox Cell ShapeGroup SubReport CallbackElement Chart
          |CompositeChart CheckBox Barcode BarcodeBasic RTF SVG MapElement Graph Grid CubeTable CubeRow
          |CubeColumn CubeHierarchy CubeLevel CubeMeasure CellRender MeterCallbackParameterHolder""".stripMargin

    /** Tag name to bean class, from each concrete model class's getTagName. */
    private lazy val registry: Map[String, Class[_]] =
        beanClasses.split("\\s+").toSeq.flatMap { name =>
            val cls = Class.forName("com.alvator.report2.raw.model." + name)
            Option(newBean(cls).getTagName).map(_ -> cls)
        }.toMap

    /** RML attribute names whose bean setter has another name (e.g. style sets StyleName); used when the bean has that setter. */
    private val aliases = Map(
        "style" -> "StyleName", "page-setup-ref" -> "PageSetup", "show-header" -> "ShowSectionHeader",
        "show-footer" -> "ShowSectionFooter", "report" -> "ReportName", "section" -> "SectionName",
        "data-source" -> "DataSourceName", "can-grow" -> "Growable", "can-shrink" -> "Shrinkable",
        "can-grow-width" -> "WidthGrowable", "can-shrink-width" -> "WidthShrinkable",
        "can-grow-hpage-count" -> "GrowHPageCount", "border-left" -> "LB", "border-top" -> "TB",
        "border-right" -> "RB", "border-bottom" -> "BB", "text-align" -> "TextAlignment",
        "icon-align" -> "IconAlignment", "box-color" -> "BoxBorderColor", "char-offset-x" -> "CharacterOffsetX",
        "char-offset-y" -> "CharacterOffsetY", "repeat" -> "RepeatSection", "map" -> "MapFile",
        "display-table" -> "ShowEmptyTable", "text-indent" -> "FirstLineIndent")

    def readRML(fo: RMLFileObject, validate: Boolean): RawReport = {
        val builder = new SAXBuilder(if (validate) XMLReaders.DTDVALIDATING else XMLReaders.NONVALIDATING)
        if (!validate) builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        val in = fo.getInputStream
        val root = try builder.build(in).getRootElement finally in.close()
        val report = registry.get(root.getName).filter(_ == classOf[RawReport]).map(newBean) match {
            case Some(r: RawReport) => r
            case _ => throw new IllegalArgumentException(s"${fo.getName}: <${root.getName}> is not an RML report")
        }
        read(root, report)
        report.setFileObject(fo)
        report.loaded()
        report
    }

    private def newBean(cls: Class[_]): IBean = cls.getDeclaredConstructor().newInstance().asInstanceOf[IBean]

    private def key(s: String) = s.filter(c => c != '-' && c != '_').toLowerCase

    private def methods(bean: AnyRef, p: Method => Boolean) = bean.getClass.getMethods.toSeq.filter(m => m.getParameterCount == 1 && p(m))

    private def read(el: Element, bean: IBean): IBean = {
        el.getAttributes.asScala.foreach(a => setAttribute(bean, el.getName, a.getName, a.getValue))
        el.getContent.asScala.foreach {
            case t: Text if t.getTextTrim.nonEmpty =>
                methods(bean, m => m.getName == "addText" && m.getParameterTypes()(0) == classOf[String]).foreach(_.invoke(bean, t.getText))
            case child: Element => attach(bean, child)
            case _ =>
        }
        bean
    }

    private def setAttribute(bean: IBean, tag: String, name: String, value: String): Unit = {
        def setters(stem: String) = methods(bean, _.getName.equalsIgnoreCase("set" + stem))
        val candidates = aliases.get(name).map(setters).filter(_.nonEmpty).getOrElse(setters(key(name)))
        if (candidates.isEmpty) {
            if (!setStyleValue(bean, name, value)) log.warn(s"RML: attribute '$name' of <$tag> ignored")
        } else candidates.iterator.map(m => m -> convert(m.getParameterTypes()(0), value)).collectFirst {
            case (m, Some(v)) => m.invoke(bean, v); true
        }.getOrElse(throw new IllegalArgumentException(s"RML: bad value '$value' for attribute '$name' of <$tag>"))
    }

    /** The model's property names with their type strings, by full name and by last part ("fontsize"). */
    private lazy val properties: Map[String, Seq[(Name, String)]] = {
        val all = registry.values.toSeq.map(newBean).collect { case p: PropertyImplementor => p }
            .flatMap(p => (0 until p.getPropertyCount).map(i => p.getPropertyName(i) -> p.getPropertyType(i).getName))
            .filterNot(p => Set("Script", "Format", "ControlSource")(p._2)).distinct
        all.groupBy(_._1.getName) ++ all.groupBy(p => key(p._1.getName.substring(p._1.getName.lastIndexOf('.') + 1)))
    }

    /**
     * A style's values: the attribute is a property name, as Style.copyAttrs writes it
     * ("TextElement.FontSize"), or its last part ("font-size", which sets it for every class having it).
     */
    private def setStyleValue(bean: IBean, name: String, value: String): Boolean = bean match {
        case style: Style =>
            val props = properties.getOrElse(name, (key(name) +: aliases.get(name).map(key).toSeq).flatMap(properties.getOrElse(_, Nil)))
            props.foreach { case (n, t) =>
                val cls = t match {
                    case "Boolean" => classOf[java.lang.Boolean]
                    case "Twip" | "Point" | "Integer" => classOf[Integer]
                    case "Locale" => classOf[Locale]
                    case _ => classOf[String]
                }
                style.setValue(n, convert(cls, value).getOrElse(
                    throw new IllegalArgumentException(s"RML: bad value '$value' for $n of style ${style.getName}")))
            }
            props.nonEmpty
        case _ => false
    }

    /** The attribute text as the setter's parameter type; None if it does not parse or the type is not read from text. */
    private def convert(t: Class[_], v: String): Option[AnyRef] =
        if (t == classOf[String]) Some(v)
        else if (t == classOf[Boolean] || t == classOf[java.lang.Boolean])
            v.trim.toLowerCase match {
                case "yes" | "true" => Some(java.lang.Boolean.TRUE)
                case "no" | "false" => Some(java.lang.Boolean.FALSE)
                case _ => None
            }
        else if (t == classOf[Int] || t == classOf[Integer]) v.trim.toIntOption.map(Integer.valueOf)
        else if (t == classOf[Locale]) Some(Locale.forLanguageTag(v.trim.replace('_', '-')))
        else None

    /**
     * A child element goes to the parent's set/add method named after its tag, else to the most
     * specific add (then set) method taking its class; a tag no class has gives its class through the
     * parameter of the named method (render-if, on-layout, watermark...). Foreign XML goes to setDocument.
     */
    private def attach(parent: IBean, el: Element): Unit = {
        val tag = el.getName
        val candidates = methods(parent, m => m.getName.matches("(set|add)[A-Z].*") && m.getName != "setParent"
            && m.getParameterTypes()(0) != classOf[Object])
        def param(m: Method) = m.getParameterTypes()(0)
        def named(m: Method) = key(m.getName.substring(3)) == key(tag)
        def taking(cls: Class[_], p: Method => Boolean) = {
            val fit = candidates.filter(m => p(m) && param(m).isAssignableFrom(cls))
            fit.find(m => fit.forall(o => param(o).isAssignableFrom(param(m))))
        }
        val target = registry.get(tag) match {
            case Some(cls) =>
                (taking(cls, named) orElse taking(cls, _.getName.startsWith("add")) orElse taking(cls, _.getName.startsWith("set")))
                    .map(_ -> cls)
            case None => candidates.find(m => named(m) && classOf[IBean].isAssignableFrom(param(m))).map(m => m -> param(m))
        }
        target match {
            case Some((m, cls)) =>
                val child = newBean(cls)
                methods(child, _.getName == "setTagName").foreach(_.invoke(child, tag))
                m.invoke(parent, read(el, child))
            case None =>
                methods(parent, m => m.getName == "setDocument" && param(m) == classOf[Document]) match {
                    case Seq(m, _*) => m.invoke(parent, new Document(el.clone()))
                    case _ => log.warn(s"RML: element <$tag> in <${parent.getTagName}> ignored")
                }
        }
    }
}
