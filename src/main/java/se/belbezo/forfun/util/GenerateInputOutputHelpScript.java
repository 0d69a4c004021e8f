/*
 * Builds one help page and one icon per library model by importing every library model into a
 * temporary project named "Dummy". For each imported subsystem it matches interface objects by
 * name against every library model to find who supplies its inputs and who uses its outputs. It
 * renders those matches as wiki tables, keeps the hand-written sections of an existing page, and
 * writes the page and a PNG icon to fixed directories. The temporary project is closed at the end,
 * even when an exception is thrown.
 */
package se.belbezo.forfun.util;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.Library;
import se.belbezo.ecolego.io.Library.ModelInfo;
import se.belbezo.ecolego.scripts.AbstractEcolegoScript;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.util.CacheUtil;

public class GenerateInputOutputHelpScript extends AbstractEcolegoScript {

	@Override
	public void launch() throws Exception {
		// The library is rescanned before its model list is read.
		Library.getInstance().rescan(null);
		List<ModelInfo> infos = Library.getInstance().getAllModelInfos();

		try {
			EcolegoProject dummyProject = (EcolegoProject) Workspace.getWorkspace().createProject("Dummy");
			for (ModelInfo info : infos) {
				// Every library model is imported under the root subsystem, so the finder below
				// can reach all of them at once.
				Library.getInstance().getFromLibrary(info, dummyProject, dummyProject.getDataModel().getRootSubSystem());
			}

			DataObjectFinder dummyFinder = dummyProject.getDataModel().getFinder();
			for (ISubSystem subSystem : dummyFinder.getSubSystems(dummyProject.getDataModel().getRootSubSystem())) {

				// The maps are sorted by full name, so table rows come out alphabetically, and
				// objects with equal full names share one row.
				Map<EntryDataObject<?>, List<ISubSystem>> inputs = new TreeMap<EntryDataObject<?>, List<ISubSystem>>(
						DomainUtil.DATA_OBJECT_FULL_NAME_COMPARATOR);
				Map<EntryDataObject<?>, List<ISubSystem>> outputs = new TreeMap<EntryDataObject<?>, List<ISubSystem>>(
						DomainUtil.DATA_OBJECT_FULL_NAME_COMPARATOR);

				// For each of our output objects, any library model whose input interface holds an
				// object with the same name is recorded as a user of that output.
				if (dummyFinder.getModelOutput(subSystem) != null) {
					// our outputs
					for (GUID guid : dummyFinder.getModelOutput(subSystem).getInterfaceObjects()) {
						EntryDataObject<?> input = (EntryDataObject<?>) dummyFinder.getByGUID(guid);
						// his inputs
						for (ModelInfo info : infos) {
							// The imported copy of each library model is found through the id of
							// that model's subsystem.
							ISubSystem him = (ISubSystem) dummyFinder.getById(info.getSubSystem().getId());
							ModelInput hisInputs = dummyFinder.getModelInput(him);
							if (hisInputs != null)
								for (GUID himGUID : hisInputs.getInterfaceObjects()) {
									EntryDataObject<?> output = (EntryDataObject<?>) dummyFinder.getByGUID(himGUID);
									if (output.getName().equals(input.getName()))
										CacheUtil.addToListCache(input, him, outputs);
								}
						}
					}
				}

				// Inputs are collected whenever the subsystem has an input interface.
				if (dummyFinder.getModelInput(subSystem) != null) {
					// our inputs
					for (GUID guid : dummyFinder.getModelInput(subSystem).getInterfaceObjects()) {
						EntryDataObject<?> output = (EntryDataObject<?>) dummyFinder.getByGUID(guid);
						// his outputs
						for (ModelInfo info : infos) {
							ISubSystem him = (ISubSystem) dummyFinder.getById(info.getSubSystem().getId());
							if (dummyFinder.getModelOutput(him) != null)
								for (GUID himGUID : dummyFinder.getModelOutput(him).getInterfaceObjects()) {
									// The names are reversed here: input is the other model's
									// output object and output is our input object; a name match
									// records that model as a provider.
									EntryDataObject<?> input = (EntryDataObject<?>) dummyFinder.getByGUID(himGUID);
									if (input.getName().equals(output.getName()))
										CacheUtil.addToListCache(output, him, inputs);
								}
						}
					}
				}

				String internalImageName = ((SubSystemBlock) subSystem).getImageFileName();
				// The repository image is fetched at 128 by 128 and must be a RenderedImage for
				// the PNG writer.
				Image image = dummyProject.getImageRepository().getImage(internalImageName, 128, 128);
				// The name is lowercased and spaces become underscores, so "Soil Model" becomes
				// soil_model.png, and later soil_model.txt.
				String imageName = getName(subSystem).toLowerCase().replace(' ', '_') + ".png";
				File imageFile = new File("L:\\Subversion\\4-FUN\\Wiki\\dokuwiki\\data\\media\\merlin-expo\\models", imageName);
				try {
					ImageIO.write((RenderedImage) image, "png", imageFile);
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				String fileName = getName(subSystem).toLowerCase().replace(' ', '_') + ".txt";
				File file = new File("L:\\Subversion\\4-FUN\\Wiki\\dokuwiki\\data\\pages\\merlin-expo\\models", fileName);

				StringBuilder buffer = new StringBuilder();
				String existingText = null;

				int introduction = -1;
				int description = -1;
				int header = -1;

				// Without an existing page, the three offsets stay at -1 and are never used,
				// because every substring call is guarded by existingText.
				if (file.exists()) {
					existingText = IOUtil.readText(file);
					// Headings are normalised first, so the offsets below are found in the renamed
					// text.
					existingText = existingText.replace("====Goal====", "====Description====");
					existingText = existingText.replace("====Potential decision and regulatory framework(s)==== \n", "");
					header = existingText.indexOf("====Resources====\n");
					introduction = existingText.indexOf("====Interface====");
					description = existingText.indexOf("====Working with");
				}

				boolean hasInputs = inputs.size() > 0;
				boolean hasOutputs = outputs.size() > 0;

				buffer.append("{{ :merlin-expo:models:" + imageName + "?nolink|}}");

				if (existingText != null) {
					// The text from the Resources heading up to the Interface heading is kept, so
					// the Resources and Description sections survive while the Interface section
					// is rebuilt.
					buffer.append(existingText.substring(header, introduction));
				}
				else {
					buffer.append("====Resources====\n");
					buffer.append("====Description==== \n");
				}

				buffer.append("====Interface====\n");

				// A section is written only when it has at least one row, so a model with no
				// matches gets only the Interface heading.
				if (inputs.size() > 0) {

					buffer.append("===Inputs===\n");
					buffer.append("^Name^Provided by^Comment^\n");
					for (EntryDataObject<?> input : inputs.keySet()) {

						buffer.append("|" + RendererUtil.getDisplayName(input, true, false) + "|");

						Iterator<ISubSystem> i = inputs.get(input).iterator();
						while (i.hasNext()) {
							// Providers are joined with commas, for example two models A and B
							// give "[[...:A]],[[...:B]]".
							buffer.append("[[merlin-expo:models:" + RendererUtil.getDisplayName(i.next(), true, false) + "]]");
							if (i.hasNext())
								buffer.append(",");
						}
						// The trailing cells close the row and leave the Comment column blank.
						buffer.append("| |\n");
					}
				}

				if (outputs.size() > 0) {

					buffer.append("===Outputs===\n");
					buffer.append("^Name^Used by^Comment^\n");
					for (EntryDataObject<?> output : outputs.keySet()) {

						buffer.append("|" + getName(output) + "|");

						Iterator<ISubSystem> i = outputs.get(output).iterator();
						while (i.hasNext()) {

							ISubSystem next = i.next();

							String name = RendererUtil.getDisplayName(next, true, false);

							buffer.append("[[merlin-expo:models:" + name + "]]");
							if (i.hasNext())
								buffer.append(",");
						}
						buffer.append("| |\n");
					}
				}

				if (existingText == null) {
					buffer.append("====Working with the " + RendererUtil.getDisplayName(subSystem) + " model====\n");
					buffer.append("====See also====\n");
					buffer.append("  * [[:Library]]");
				}
				else {
					// Everything from the "====Working with" heading to the end of the old page is
					// appended unchanged.
					buffer.append(existingText.substring(description));
				}

				System.out.println(buffer);
				// The page is echoed to the console and then overwrites the file.
				IOUtil.writeText(buffer, file);

			}

		}
		finally {
			Workspace.getWorkspace().closeProject("Dummy");
		}
	}

	/**
	 * Gives the same display name as the direct RendererUtil calls made for input rows.
	 */
	private String getName(IDataObject output) {
		return RendererUtil.getDisplayName(output, true, false);
	}
}
