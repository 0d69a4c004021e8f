/*
 * Reads report settings into the presentation model: a font element builds a Font that is held as
 * pending, and at the end of each element whose name is already a setting, the pending font or
 * else the element's text, converted to that setting's parameter type, is stored. After
 * report-settings ends, settings is null and no further element changes anything.
 */
package se.belbezo.ecolego.io.readers.presentationmodel;

import java.awt.Font;

import org.xml.sax.Attributes;

import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.presentation.model.ReportSettingInfo;
import se.belbezo.ecolego.presentation.model.ReportSettingPage;
import se.belbezo.ecolego.presentation.model.ReportSettings;
import se.belbezo.ecolego.presentation.model.ReportSettingsTree;
import se.belbezo.facilialib.io.readers.BasicXMLHandler;
import se.belbezo.facilialib.resources.Resources;

public class ReportSettingsXMLHandler extends BasicXMLHandler<PresentationModel>
{
   private ReportSettings settings;
   private ReportSettingPage rootPage;
   /**
    * Pending font, consumed by the next present setting's end tag or discarded.
    */
   private Font font;
   
   @Override
   public void init(PresentationModel presentationModel)
   {
      settings = presentationModel.getReportSettings();
      // The root page supplies each setting's parameter type, looked up by element name.
      rootPage = ReportSettingsTree.getInstance().getRootPage();
      font = null;
      super.init(presentationModel);
   }   
   
   @Override
   public void startElement(String namespaceURI, String lName, String qName, Attributes attrs)
   {
      if (qName.equals("font"))
      {
         String name = attrs.getValue("name");
         // The size attribute is required. Style defaults to Font.PLAIN.
         int size = Integer.parseInt(attrs.getValue("size"));
         String styleString = attrs.getValue("style");
         // The style is an int such as Font.BOLD, which is 1.
         int style = (styleString != null) ? Integer.parseInt(styleString) : Font.PLAIN;
         font = new Font(name,style,size);
      }
   }

   @Override
   public void endElement(String namespaceURI, String sName, String qName)
   {
      try
      {
         if (settings != null)
         {
            ReportSettingInfo<?> info = rootPage.getMethodParameter(qName);
            // Only names already present in the settings are updated; other elements are ignored.
            if (settings.getSetting(qName) != null)
            {
               if (font != null)
               {
                  settings.putSetting(qName, font);
                  font = null;
               }
               else
               {
                  // The collected text is converted to the parameter type through valueOf, and a
                  // failure here lands in the catch below.
                  settings.putSetting(qName, valueOf(info.getParameterType(), getLastChars()));
               }
            }
            else if (qName.equals("report-settings"))
            {
               settings = null;
            }
            else if (!qName.equals("font"))
            {
               // A pending font inside an element that is not a present setting is discarded.
               font = null;
            }
         }
      }
      catch (Exception sme)
      {
         // Any failure is logged and that element is skipped, while parsing goes on.
         Resources.log("Failed to read",sme);
         sme.printStackTrace();
      }
      // Runs on every end tag, so text never carries over into the next element.
      clearLastChars();
   }

}
