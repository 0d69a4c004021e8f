/*
 * Holds list contents that a SwingWorker computes off the event thread and then swaps in, firing
 * removal and addition events so attached lists repaint. readValues empties the current data at
 * once, checks the previous worker with GUIUtil.assertFinished, and starts a new DataGenerator
 * when a data model is given. The worker calls generateListContent in the background, and its done
 * callback installs the result through setData on the event thread. Subclasses supply the content
 * by overriding generateListContent and may poll isCancelled, which negates GUIUtil.isRunning on
 * the current worker.
 */
package se.belbezo.ecolego.ui.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.SwingWorker;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.util.GUIUtil;

/**
 * List model whose content is generated in a background worker.
 */
public class BackgroundGeneratedListModel<T> extends AbstractListModel {

    /**
     * setData can replace this with whatever the worker returned, including null, which is why
     * getElementAt and getSize both guard against null.
     */
    private List<T> data = new ArrayList<T>();

    private DataGenerator dataGenerator;

    @Override
    public T getElementAt(int index) {
        return data != null ? data.get(index) : null;
    }

    /**
     * The old contents are removed before the worker starts, so the list shows empty until done
     * runs. A null data model leaves the model empty and starts no worker.
     */
    public void readValues(DataModel dataModel, ISubSystem subSystem) {
        clear();
        GUIUtil.assertFinished(dataGenerator);
        dataGenerator = null;
        if (dataModel != null) {
            dataGenerator = new DataGenerator(dataModel, subSystem);
            dataGenerator.execute();
        }
    }

    private void clear() {
        if (data != null && data.size() > 0) {
            // The last index is taken before clearing because the removal event needs the old
            // range; five elements give the interval 0 to 4.
            int index1 = data.size() - 1;
            data.clear();
            if (index1 >= 0) {
                fireIntervalRemoved(this, 0, index1);
            }
        }
    }

    @Override
    public int getSize() {
        return data != null ? data.size() : 0;
    }

    /**
     * Called from done on the event thread; clearing first keeps the removed and added events
     * consistent with the list size each listener sees.
     */
    private void setData(List<T> data) {
        clear();
        this.data = data;
        dataGenerator = null;

        if ((data != null) && (data.size() > 0)) {
            fireIntervalAdded(this, 0, data.size() - 1);
        }
    }


    /**
     * Runs on the worker thread, not the event thread, so overrides must not touch Swing
     * components. The default yields an immutable empty list.
     */
    protected List<T> generateListContent(DataModel dataModel, ISubSystem subSystem) {
        return Collections.emptyList();
    }

    protected boolean isCancelled() {
        return !GUIUtil.isRunning(dataGenerator);
    }

    public class DataGenerator extends SwingWorker<List<T>, T> {

        DataModel dataModel;
        ISubSystem subSystem;

        public DataGenerator(DataModel dataModel, ISubSystem subSystem) {
            super();
            this.dataModel = dataModel;
            this.subSystem = subSystem;
        }

        @Override
        public List<T> doInBackground() {
            return generateListContent(dataModel, subSystem);
        }

        @Override
        protected void done() {
            try {
                // get rethrows a failure from generateListContent wrapped in an exception, and the
                // catch then installs an empty list so the model ends empty instead of keeping a
                // half-built state.
                List<T> refs = get();
                setData(refs);
            } catch (Exception e) {
                e.printStackTrace();
                setData(Collections.emptyList());
            }
        }
    }

}
