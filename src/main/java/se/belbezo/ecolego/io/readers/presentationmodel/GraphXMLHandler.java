/*
 * Rebuilds a JGraphX graph from mxGraphModel XML into the presentation model's graph, one SAX
 * element at a time. The fields cell, geometry and points track the element currently open:
 * startElement sets them and endElement clears them, so nested geometry, rectangle and point
 * elements apply to the cell that encloses them. An mxCell whose id is not yet in the model is
 * inserted as an edge or a vertex and linked to the block found by that id as a GUID. At the end
 * of mxGraphModel a second update batch fills in any edge terminal that was still missing, using
 * the connection object's source and target.
 */
package se.belbezo.ecolego.io.readers.presentationmodel;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.util.mxPoint;
import com.mxgraph.util.mxRectangle;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.presentation.model.EcolegoGraph;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.io.readers.BasicXMLHandler;

public class GraphXMLHandler extends BasicXMLHandler<PresentationModel>
{
   /**
    * Set in init and used for the whole parse.
    */
   private EcolegoGraph graph;
   private mxGraphModel graphModel;
   mxPoint point;
   /**
    * List of the open Array element; mxPoint elements are appended to it only while it is
    * non-null.
    */
   List<mxPoint> points;
   /**
    * Geometry of the current cell, non-null only inside an mxGeometry, so alternateBounds and
    * points elements are applied only there.
    */
   mxGeometry geometry;
   mxRectangle alternate;
   mxCell cell;
   /**
    * Resolves GUIDs to data-model objects, which are blocks for cells here.
    */
   DataObjectFinder finder;
   
   @Override
   public void init(PresentationModel presentationModel)
   {
      graph = presentationModel.getGraphModel();
      graphModel = (mxGraphModel)graph.getModel();
      graph.updateRootNode();
      finder = presentationModel.getDataModel().getFinder();
      
      super.init(presentationModel);
   }
   
   @Override
   public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) throws SAXException
   {
      
      if (qName.equals("mxGraphModel"))
      {
         // Opens a model update batch that stays open until the end tag of mxGraphModel.
         graphModel.beginUpdate();
      }
      else if (qName.equals("mxCell"))
      {
         String id = attrs.getValue("id");
         // A cell already in the model is reused, and only its connectable, visible and collapsed
         // flags are applied.
         cell = (mxCell)graphModel.getCell(id);
         if (cell == null)
         {
            String value = attrs.getValue("value");
            String style = attrs.getValue("style");
            String parent = attrs.getValue("parent");
            mxCell parentCell = (mxCell)graphModel.getCell(parent);
            
            // When the parent is the cell with id "0", the block of that cell's first child is
            // removed from the graph before the new cell is inserted.
            if ("0".equals(parent))
            {             
               IBlock oldRoot = (IBlock)graph.getObject(parentCell.getChildAt(0));
               graph.removeBlock(oldRoot);
            }
            if ("1".equals(attrs.getValue("edge")))
            {
               String source = attrs.getValue("source");
               String target = attrs.getValue("target");
               
               // Each terminal is null when its attribute is absent or names a cell not yet
               // inserted; the end tag of mxGraphModel fills such gaps.
               mxCell sourceCell = source != null ? (mxCell)graphModel.getCell(source) : null;
               mxCell targetCell = target != null ? (mxCell)graphModel.getCell(target) : null;
               
               cell = (mxCell)graph.insertEdge(parentCell, id, value, sourceCell, targetCell, style);
            }
            else
            {
               // Inserted with zero bounds, which a following mxGeometry element then sets through
               // readRectangle.
               cell = (mxCell)graph.insertVertex(parentCell, id, value, 0,0,0,0, style);
            }
            
            // The cell id is parsed as a GUID to find the block that notifyAdded links to the
            // cell.
            IBlock block = (IBlock)finder.getByGUID(GUID.create(id));
            graph.notifyAdded(block, cell);
         }

         // Only "1" means true, so connectable="0" or any other value sets false, while an absent
         // attribute leaves the flag unchanged.
         String connectable = attrs.getValue("connectable");
         if (connectable != null)
         {
            cell.setConnectable("1".equals(connectable));
         }

         String visible = attrs.getValue("visible");
         if (visible != null)
         {
            cell.setVisible("1".equals(visible));
         }

         String collapsed = attrs.getValue("collapsed");
         if (collapsed != null)
         {
            cell.setCollapsed("1".equals(collapsed));
         }

      }
      else if (qName.equals("mxGeometry"))
      {
         if ("geometry".equals(attrs.getValue("as")))
         {
            geometry = cell.getGeometry();
            if (geometry != null) 
            {
               readRectangle(geometry, attrs);
            }

            String relative = attrs.getValue("relative");
            if (relative != null && geometry != null) 
            {
               geometry.setRelative("1".equals(relative));
            }
         }
      }
      else if (qName.equals("mxRectangle"))
      {
         if ("alternateBounds".equals(attrs.getValue("as")) && geometry != null)
         {
            alternate = geometry.getAlternateBounds();

            if (alternate == null) 
            {
               alternate = new mxRectangle();
               geometry.setAlternateBounds(alternate);
            }

            readRectangle(alternate, attrs);
         }
      }
      else if (qName.equals("Array"))
      {
         if ("points".equals(attrs.getValue("as")) && geometry != null)
         {
            // A new list replaces the geometry's points, and the mxPoint elements that follow fill
            // it until the Array closes.
            points = new ArrayList<mxPoint>();
            geometry.setPoints(points);
         }
      }
      else if (qName.equals("mxPoint"))
      {
         mxPoint point = new mxPoint();
         
         String x = attrs.getValue("x");
         if (x != null)
         {
            point.setX(Double.parseDouble(x));
         }

         String y = attrs.getValue("y");
         if (y != null)
         {
            point.setY(Double.parseDouble(y));
         }

         // A point read outside an Array is parsed but then dropped.
         if (points != null) 
         {
            points.add(point);
         }

      }
      
      // Every element, handled here or not, is also passed to the base handler.
      super.startElement(namespaceURI, lName, qName, attrs);
   }


   /**
    * Overwrites only the attributes present, so x="10" with width="40" changes x and width and
    * keeps y and height; a non-numeric value throws NumberFormatException.
    */
   protected void readRectangle(mxRectangle rect, Attributes attrs)
   {
      String x = attrs.getValue("x");
      if (x != null)
      {
         rect.setX(Double.parseDouble(x));
      }

      String y = attrs.getValue("y");
      if (y != null)
      {
         rect.setY(Double.parseDouble(y));
      }

      String width = attrs.getValue("width");
      if (width != null)
      {
         rect.setWidth(Double.parseDouble(width));
      }

      String height = attrs.getValue("height");
      if (height != null)
      {
         rect.setHeight(Double.parseDouble(height));
      }
   }
   /**
    * Called when the end of an element occurs. Depending on the state the element represents, an action is taken.
    */
   @Override
   public void endElement(String namespaceURI, String sName, String qName) throws SAXException
   {
      // Clearing the state stops later elements from attaching to a closed cell, geometry or list.
      if (qName.equals("mxCell"))
      {
         cell = null;
      }
      else if (qName.equals("mxGeometry"))
      {
         geometry = null;
      }
      else if (qName.equals("Array"))
      {
         points = null;
      }
      else if (qName.equals("mxPoint"))
      {
         point = null;
      }
      else if (qName.equals("mxGraphModel"))
      {
         // Closes the parsing batch first, so that every cell now exists before the second batch
         // fixes the edge terminals.
         graphModel.endUpdate();
         graphModel.beginUpdate();
         
         for(Object c : graphModel.getCells().values())
         {
            mxCell cell = (mxCell)c;
            if (cell.isEdge())
            {
               // The edge id is taken as the GUID of its connection in the data model.
               IConnection con = (IConnection) graph.getParent().getDataModel().getFinder().getByGUID(GUID.create(cell.getId()));
               mxCell source = (mxCell)cell.getSource();
               if (source == null)
               {
                  // Maps the connection's source block to its cell, and setTerminal then attaches
                  // that cell as the source.
                  source = graph.getCell(con.getSource());
                  graphModel.setTerminal(cell, source, true);
               }

               mxCell target = (mxCell)cell.getTarget();
               if (target == null)
               {
                  target = graph.getCell(con.getTarget());
                  graphModel.setTerminal(cell, target, false);
               }
            }
         }
         
         graphModel.endUpdate();
     }
   }




}
