/*
 * Forwards the writer's lifecycle and writing calls to another EntryDataObjectClassWriter given
 * through setDelegator, so this wrapper can be used wherever such a writer is expected while the
 * delegate produces the output. The delegate must be set before any forwarded call, since each
 * forwarding method dereferences it. Setters forwarded here change only the delegate, so methods
 * not overridden in this class still see this instance's own inherited, unset state.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.simulation.server.javaserver.ClassWriterNameSpace;

/**
 * DelegatingClassWriter - this class delegates all its write methods to another
 * class writer.
 */
public class DelegatingClassWriter< T extends EntryDataObject< ? > > extends EntryDataObjectClassWriter< T > {

    /**
     * Null until setDelegator is called.
     */
    EntryDataObjectClassWriter< T > delegator;

    public EntryDataObjectClassWriter< T > getDelegator() {
        return delegator;
    }

    public void setDelegator( EntryDataObjectClassWriter< T > delegator ) {
        this.delegator = delegator;
    }

    @Override
    public void setObject( T object ) {
        // The object goes only to the delegate; this instance's inherited object field stays
        // unset.
        delegator.setObject( object );
    }

    @Override
    public void setProject( EcolegoProject project ) {
        delegator.setProject( project );
    }

    @Override
    public void setTargetDir( File targetDir ) {
        delegator.setTargetDir( targetDir );
    }

    @Override
    public void init() {
        delegator.init();
    }

    @Override
    public void writeMethods() {
        delegator.writeMethods();
    }

    @Override
    public void setIndent( int indent ) {
        delegator.setIndent( indent );
    }

    @Override
    public void writeInitializer() {
        delegator.writeInitializer();
    }

    @Override
    public void writeVariables() {
        delegator.writeVariables();
    }

    @Override
    public void writeClassOpen( String name ) {
        delegator.writeClassOpen( name );
    }

    @Override
    public void writeImports() {
        delegator.writeImports();
    }

    @Override
    public void writePackage() {
        delegator.writePackage();
    }

    @Override
    public void writeClassComment() {
        delegator.writeClassComment();
    }

    @Override
    public void setStream( PrintStream os ) {
        // The output stream goes only to the delegate, so all text comes from the delegate's
        // writes.
        delegator.setStream( os );
    }

    @Override
    public void dispose() {
        delegator.dispose();
    }

    @Override
    public void setNameSpace( ClassWriterNameSpace classWriterContext ) {
        delegator.setNameSpace( classWriterContext );
    }

    @Override
    public ClassWriterNameSpace getNameSpace() {
        return delegator.getNameSpace();
    }

    @Override
    public String getClassName() {
        return delegator.getClassName();
    }

    @Override
    public void write() throws IOException {
        // The whole write sequence runs on the delegate, using the settings forwarded to it above.
        delegator.write();
    }

    @Override
    public File getTargetDir() {
        return delegator.getTargetDir();
    }
}
