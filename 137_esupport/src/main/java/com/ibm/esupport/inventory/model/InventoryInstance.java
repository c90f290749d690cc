/*
 * Root node of an inventory tree that fills itself from a resource collection, given either
 * directly or as XML text that parse converts first. Both paths hand the collection to an
 * InventoryInstanceBuilder, which builds into this same object. Any failure is logged at SEVERE on
 * the shared package logger and then rethrown unchanged. The system description is stored here,
 * and only code in this package can set it.
 */
package com.ibm.esupport.inventory.model;

import com.ibm.esupport.internal.inventory.core.nls.Messages;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionParser;

import java.util.logging.Level;

/** Hierarchical data model for an inventory instance.
 */
public class InventoryInstance extends NodeFullImpl
{
    /**
     * Source class name passed to every log call in this class.
     */
    private static final String CLS = InventoryInstance.class.getName();
    private static final String PARSE = "parse"; //$NON-NLS-1$

    public InventoryInstance()
    {
        Log.logger.entering(CLS, "InventoryInstance()"); //$NON-NLS-1$
        // Tags the node as the inventory root before any data is built into it.
        setCategory(Node.CAT_Root);
    }

    public InventoryInstance(ResourceCollection resources)
    {
        Log.logger.entering(CLS, "InventoryInstance(ResourceCollection)"); //$NON-NLS-1$
        try
        {
            InventoryInstanceBuilder parser = new InventoryInstanceBuilder(resources);
            // Builds into this instance, so the constructor returns an already populated tree.
            parser.build(this);
        }
        catch (RuntimeException e)
        {
            Log.logger.logp(Level.SEVERE, CLS, PARSE, Messages.ParseRuntimeException, e);
            throw e;
        }
        catch (Error e) // Errors are logged, then rethrown.
        {
            Log.logger.logp(Level.SEVERE, CLS, PARSE, Messages.ParseError, e);
            throw e;
        }
        finally
        {
            // Runs on success and failure alike, and records the exit under the parse method name.
            Log.logger.exiting(CLS, PARSE, "InventoryInstance(ResourceCollection)"); //$NON-NLS-1$
        }
    }

    /**
     * Collection and runtime exceptions and errors are logged and then rethrown, so the caller
     * learns that parsing failed.
     */
    public void parse(String xml) throws ResourceCollectionException
    {
        Log.logger.entering(CLS, PARSE, xml);
        try
        {
            // Any ResourceCollectionException raised here is logged and rethrown by the first
            // catch below.
            ResourceCollection resources = ResourceCollectionParser.parse(xml);
            InventoryInstanceBuilder parser = new InventoryInstanceBuilder(resources);
            parser.build(this);
        }
        catch (ResourceCollectionException e)
        {
            Log.logger.logp(Level.SEVERE, CLS, PARSE, Messages.ResourceCollectionException, e);
            throw e;
        }
        catch (RuntimeException e)
        {
            Log.logger.logp(Level.SEVERE, CLS, PARSE, Messages.ParseRuntimeException, e);
            throw e;
        }
        catch (Error e) // Errors are logged, then rethrown.
        {
            Log.logger.logp(Level.SEVERE, CLS, PARSE, Messages.ParseError, e);
            throw e;
        }
        finally
        {
            Log.logger.exiting(CLS, PARSE, xml);
        }
    }

    public SystemDescription getSystemDescription()
    {
        return systemDescription;
    }

    /**
     * Package-private, so only classes in this package can attach the description.
     */
    void setSystemDescription(SystemDescription systemDescription)
    {
        this.systemDescription = systemDescription;
    }

    // Data members
    private SystemDescription systemDescription;
}
