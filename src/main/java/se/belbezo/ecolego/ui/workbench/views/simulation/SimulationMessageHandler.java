/*
 * Turns simulation events into rows of an HTML table shown in a read-only editor pane. Both
 * listener callbacks first check that they run on the Swing event thread, then pass the event to
 * addMessage(SimulationEvent). That method builds a string of table rows and hands it to
 * addMessage(String), which appends it to the table. The document, the table element and the log
 * counters are created lazily by createDocument and rebuilt after every SIMULATION_STARTED event.
 * buildSolverMessageTable renders solver detail tables and also advances the counter that caps how
 * many log entries are written.
 */
package se.belbezo.ecolego.ui.workbench.views.simulation;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import se.belbezo.facilialib.gui.event.ISimulationListener;
import se.belbezo.facilialib.gui.event.SimulationEvent;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.ISimulationLogMessage;
import se.belbezo.math.ode.solvers.message.ISolverMessage;

/**
 * Listens to simulation events and writes them as HTML table rows into the pane passed to the
 * constructor.
 */
public class SimulationMessageHandler implements ISimulationListener {

    /**
     * Max number of log messages that we put to the log window
     */
    private static final int MAX_LOG_ENTRIES = 1000;

    /**
     * The pane gets a new editor kit and document every time createDocument runs.
     */
    private final JEditorPane component;
    /**
     * Table that every fragment is appended to; null until the first message arrives and again
     * after SIMULATION_STARTED, and either case triggers a fresh document.
     */
    private Element tableElement;

    /**
     * Grows by one per column header written in buildSolverMessageTable, so one solver group with
     * 3 columns adds 3 however many rows it has.
     */
    private int numberOfLoggedSolverMessages;
    /**
     * Makes sure the limit notice is appended only once per document; createDocument resets it.
     */
    private boolean maximumReached;

    public SimulationMessageHandler(JEditorPane component) {
        this.component = component;
    }

    /**
     * Builds every row for one event into a single string so that it is inserted in one call.
     */
    private void addMessage(SimulationEvent event) {
        List<ISimulationLogMessage> log = event.getLog();

        StringBuilder builder = new StringBuilder();
        // Progress events never produce a row from their own message, only from their log.
        if (!event.getType().equals(SimulationEvent.Type.SIMULATION_PROGRESSED) &&
                !StringUtil.isEmpty(event.getMessage())) {
            String timeString = event.getTimeString();
            String message = event.getMessage();
            // An error event without a log gets a red header row plus a full-width message row;
            // any other event gets a two-column time and message row.
            if (event.getType() == SimulationEvent.Type.ERROR && log == null) {
                builder.append("<tr><th class=\"error\" colspan=\"2\">");
                builder.append(event.getType());
                builder.append("</th></tr>");
                builder.append("<tr><td class=\"error\" colspan=\"2\">");
                builder.append(message);
                builder.append("</td></tr>");
            } else {
                builder.append("<tr>")
                        .append("<td>").append(timeString).append("</td>")
                        .append("<td>").append(message).append("</td>")
                        .append("</tr>");
            }
        }

        // The cap is checked once, before the whole log is written, so a single event can push the
        // count past MAX_LOG_ENTRIES; error events skip the cap.
        if (log != null) {
            // we don't output any log messages if we have exceeded MAX_LOG_ENTRIES
            // but we always output them for error events.
            if (event.getType() == SimulationEvent.Type.ERROR ||
                    (numberOfLoggedSolverMessages < MAX_LOG_ENTRIES)) {

                if (log.size() > 1) {
                    // Sorts the event's own list in place, so the listener changes the order seen
                    // by any later holder of that list.
                    Collections.sort(log, new SimulationLogMessageComparator());
                }
                for (ISimulationLogMessage logMessage : log) {

                    ISimulationLogMessage.EMessageType type = logMessage.getMessageType();
                    // Console output is shown like a plain event row, with the event's time, and
                    // gets no header or detail rows.
                    if (type == ISimulationLogMessage.EMessageType.CONSOLE) {
                        String timeString = event.getTimeString();
                        builder.append("<tr>")
                                .append("<td>").append(timeString).append("</td>")
                                .append("<td>").append(logMessage.getMessage()).append("</td>")
                                .append("</tr>");
                        // Goes on to the next log entry so that console output gets no typed
                        // header.
                        continue;
                    }

                    String header = "";
                    // The header class chooses a colour from getStyleSheet; INFORMATION has no
                    // rule of its own and falls back to the generic th colour.
                    switch (logMessage.getMessageType()) {
                        case INFORMATION:
                            header = "<th class=\"information\" colspan=\"2\">";
                            break;
                        case WARNING:
                            header = "<th class=\"warning\" colspan=\"2\">";
                            break;
                        case ERROR:
                            header = "<th class=\"error\" colspan=\"2\">";
                            break;
                        // Other types leave the header empty, so the type name is written without
                        // an opening th cell.
                        default:
                            break;
                    }
                    builder.append("<tr>" + header + logMessage.getMessageType() + "</th></tr>");

                    // An iteration row appears only for 2 and above, so the first iteration shows
                    // none.
                    if (logMessage.getIteration() > 1) {
                        builder.append("<tr><td>Iteration</td><td>")
                                .append(logMessage.getIteration())
                                .append("</td></tr>");
                    }

                    if (!StringUtil.isEmpty(logMessage.getBatch())) {
                        builder.append("<tr><td>Batch</td><td>")
                                .append(logMessage.getBatch())
                                .append("</td></tr>");
                    }

                    String logMessagesText = null;
                    // Structured solver messages replace the plain message row; an entry with no
                    // solver messages shows its text in a Message row instead.
                    if (!CollectionUtil.isEmpty(logMessage.getSolverMessages())) {
                        // Build the table with special info from the solver step
                        logMessagesText = buildSolverMessageTable(logMessage.getSolverMessages());
                        builder.append(logMessagesText);

                    } else {
                        // default message
                        builder.append("<tr><td valign=\"top\">Message</td><td>");
                        logMessagesText = logMessage.getMessage();
                        builder.append(logMessagesText)
                                .append("</td></tr>");

                    }


                }
            }
        }

        // Runs after the rows are built, so the notice follows the rows that crossed the limit,
        // and maximumReached keeps it from repeating until the next document.
        if (numberOfLoggedSolverMessages >= MAX_LOG_ENTRIES && !maximumReached) {
            maximumReached = true;
            builder.append("<tr><th colspan=\"2\">Information</th></tr>");
            builder.append("<tr><td>Message</td><td>" +
                    "Maximum number of logged messages has been exceeded.</td></tr>");
        }

        // Even an empty fragment is passed on, so the document is still created and the caret
        // still moves.
        addMessage(builder.toString());
    }

    /**
     * Appends an HTML fragment of table rows to the end of the message table, creating the
     * document first if needed.
     */
    private void addMessage(String text) {
        // A null table means no document exists for the current run yet.
        if (tableElement == null) {
            createDocument();
        }

        try {
            ((HTMLDocument)component.getDocument()).insertBeforeEnd(tableElement, text);
        } catch (BadLocationException e) {
            // A failed insert is only printed; the rows are lost and the caret is still moved.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Moves the caret next to the end so the enclosing scroll pane follows the newest rows.
        component.setCaretPosition(component.getDocument().getLength()-1);
    }

    /**
     * Error events skip the state switch and are always rendered, capped only in their log as
     * described above.
     */
    @Override
    public void simulationError(SimulationEvent event) {
        // The document is changed without locking, so calls from any thread other than the event
        // thread are refused.
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new RuntimeException("Not on event dispatch thread!");
        }

        addMessage(event);
    }

    /**
     * Only the types listed below are rendered; any other type is ignored.
     */
    @Override
    public void simulationStateChange(SimulationEvent event) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new RuntimeException("Not on event dispatch thread!");
        }
        switch (event.getType()) {
            // Falls through on purpose: clearing the table makes the next insert build a new
            // document and reset the counters, and the start event is then rendered too.
            case SIMULATION_STARTED:
                // a new simulation starts with a fresh document
                tableElement = null;
            case SIMULATION_PROGRESSED:
            case OPTIMIZING:
            case OPTIMIZATION_PROGRESSED:
            case OPTIMIZATION_COMPLETE:
            case PARAMETER_PROCESSING:
            case PRE_PROCESSING:
            case ODE_SOLVING:
            case POST_PROCESSING:

            case BUILDING_MODEL_COMPLETE:
            case PARAMETER_PROCESSING_COMPLETE:
            case PRE_PROCESSING_COMPLETE:
            case ODE_SOLVING_COMPLETE:
            case POST_PROCESSING_COMPLETE:
            case SIMULATION_COMPLETE:
                addMessage(event);
                break;
            default:
                break;
        }
    }

    /**
     * Builds CSS rules for the table, header cells, error and warning headers and data cells, and
     * parses them into a new StyleSheet.
     */
    public static StyleSheet getStyleSheet() {
        StringBuilder tooltip = new StringBuilder();
        tooltip.append("table\n");
        tooltip.append("{\n");
        tooltip.append("width: 100%;\n");
        tooltip.append("border-width: 0px;\n");
        tooltip.append("border-color:#c3c3c3;\n");
        tooltip.append("border-style: solid;\n");
        tooltip.append("border-collapse:collapse;\n");
        tooltip.append("}");

        tooltip.append("table th\n");
        tooltip.append("{\n");
        tooltip.append("border-width: 0px;\n");
        tooltip.append("background-color:#e5eecc;\n");
        tooltip.append("border-style: solid;\n");
        tooltip.append("border-collapse:collapse;\n");
        tooltip.append("text-align: left;\n");
        tooltip.append("vertical-align:bottom;\n");
        tooltip.append("}\n");

        tooltip.append("table th.error\n");
        tooltip.append("{\n");
        tooltip.append("border-width: 0px;\n");
        tooltip.append("background-color:#ff6060;\n");
        tooltip.append("border-style: solid;\n");
        tooltip.append("border-collapse:collapse;\n");
        tooltip.append("text-align: left;\n");
        tooltip.append("vertical-align:bottom;\n");
        tooltip.append("}\n");

        tooltip.append("table th.warning\n");
        tooltip.append("{\n");
        tooltip.append("border-width: 0px;\n");
        tooltip.append("background-color:#f5f5a0;\n");
        tooltip.append("border-style: solid;\n");
        tooltip.append("border-collapse:collapse;\n");
        tooltip.append("text-align: left;\n");
        tooltip.append("vertical-align:bottom;\n");
        tooltip.append("}\n");

        tooltip.append("table td \n");
        tooltip.append("{\n");
        tooltip.append("border-width:0px;\n");
        tooltip.append("border-color:#c3c3c3;\n");
        tooltip.append("border-collapse:collapse;\n");
        tooltip.append("border-style: solid;\n");
        tooltip.append("padding: 0px 5px 3px 0px;\n");
        tooltip.append("margin: 0px;\n");
        tooltip.append("text-align: left;\n");
        tooltip.append("vertical-align:bottom;\n");
        tooltip.append("}\n");

        StyleSheet styleSheet = new StyleSheet();
        try {
            // A null base URL is passed because the rules contain no relative references; a parse
            // failure is only printed and the sheet is returned as it stands.
            styleSheet.loadRules(new StringReader(tooltip.toString()), null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return styleSheet;
    }

    /**
     * Replaces the pane's content with an empty document that holds only the styled table, and
     * resets the log counters for the new run.
     */
    private void createDocument() {
        HTMLEditorKit kit = new HTMLEditorKit();
        // The style sheet is set on the kit before the document is created, so the new document
        // uses these rules.
        kit.setStyleSheet(getStyleSheet());
        component.setEditorKit(kit);
        // The kit's default document is used so that it shares the style sheet set above.
        HTMLDocument document = (HTMLDocument)kit.createDefaultDocument();

        // The message table is inserted directly into the body element.
        Element bodyElement = document.getElement(document.getDefaultRootElement(), StyleConstants.NameAttribute, HTML.Tag.BODY);

        try {
            // Puts an empty table at the start of the body; the id is used to find it right after.
            document.insertAfterStart(bodyElement, "<table id=\"maintable\"></table>");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rows are always inserted at the end of this element, so new messages appear at the
        // bottom.
        tableElement = document.getElement("maintable");

        component.setDocument(document);
        // The counters belong to the document, so each new run starts with the full allowance of
        // log entries.
        numberOfLoggedSolverMessages = 0;
        maximumReached = false;
    }

    /**
     * Renders solver messages as nested tables, one per message class, and returns their table
     * rows as a string.
     */
    public String buildSolverMessageTable(List<ISolverMessage> log) {
        // Messages are grouped by runtime class; each group keeps its input order, but groups come
        // out in HashMap order.
        Map<Class<?>, List<ISolverMessage>> messagesByType = new HashMap<Class<?>, List<ISolverMessage>>();
        for (ISolverMessage message : log) {
            List<ISolverMessage> messages = messagesByType.get(message.getClass());
            if (messages == null) {
                messages = new ArrayList<ISolverMessage>();
                messagesByType.put(message.getClass(), messages);
            }
            messages.add(message);
        }

        StringBuilder buffer = new StringBuilder();
        for (Class<?> clazz : messagesByType.keySet()) {
            List<ISolverMessage> messages = messagesByType.get(clazz);
            // The first message of a group supplies the title, details and column names for every
            // row in that group.
            ISolverMessage firstMessage = messages.get(0);
            buffer.append("<tr>").append("<td valign=\"top\">").append(firstMessage.getTitle()).append("</td>");
            buffer.append("<td>");
            buffer.append("<table>");

            // The details row spans as many columns as the group has property names; with 4 names
            // the colspan is 4.
            if (firstMessage.getDetails() != null) {
                buffer.append("<tr>")
                    .append("<td colspan=\"" + firstMessage.getPropertyNames().length + "\">")
                    .append(firstMessage.getDetails())
                    .append("</td></tr>");
            }
            buffer.append("<tr>");
            for (String propertyName : firstMessage.getPropertyNames()) {
                // Column headers, not rows, are what count toward MAX_LOG_ENTRIES.
                numberOfLoggedSolverMessages++;
                buffer.append("<td>").append(propertyName).append("</td>");
            }
            buffer.append("</tr>");

            // Each message gives one row of monospace cells, one cell per property, in
            // getProperties order.
            for (ISolverMessage message : messages) {
                buffer.append("<tr>");
                for (Object property : message.getProperties()) {
                    buffer.append("<td>")
                        .append("<font face=\"monospace\">")
                        .append(property)
                        .append("</font></td>");
                }
                buffer.append("</tr>");
            }

            buffer.append("</table>");
            buffer.append("</tr>");
        }
        // An empty list gives an empty string.
        return buffer.toString();
    }


}
