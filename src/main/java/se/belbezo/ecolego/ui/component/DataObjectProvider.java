/*
 * SwingX label provider that renders a value as the text from RendererUtil.getText, optionally
 * adding unit and comment; the intersection cast makes the lambda serializable so the provider
 * stays serializable.
 */
package se.belbezo.ecolego.ui.component;

import java.io.Serializable;

import org.jdesktop.swingx.renderer.LabelProvider;
import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.ecolego.util.RendererUtil;

public class DataObjectProvider extends LabelProvider {

    public DataObjectProvider() {
        this(false,false);    
    }

    public DataObjectProvider(boolean addUnit, boolean addComment) {
        super((StringValue & Serializable) value -> RendererUtil.getText(value, addUnit, addComment, 300));
    }
}
