/*
 * Loads the person types contributed to the personTypes extension point and keeps them for lookup.
 * The single instance is created when the class loads, and its constructor reads the registry
 * once. Each configuration element becomes one PersonTypeExt, in registry order. The
 * non-subscribable ones are also copied into a second array.
 */
package com.ibm.collaboration.realtime.people.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class PersonTypesExtMgr
{
	private final static String EXT_POINT = "com.ibm.collaboration.realtime.people.personTypes";
    /**
     * Created eagerly, so the extension registry is read when the class is first used.
     */
    private static PersonTypesExtMgr mgr = new PersonTypesExtMgr();

    private PersonTypeExt[] personTypes;
	/**
	 * Filled only when at least one person type exists; with no contributions it stays null and
	 * its getter returns null.
	 */
	private PersonTypeExt[] unsubscribablePersonTypes;
	
    private PersonTypesExtMgr()
    {
    	buildRegistry();
    }
    
    public static PersonTypesExtMgr getInstance()
    {
        return mgr;
    }

	public PersonTypeExt[] getPersonTypeExtensions()
	{
		return personTypes;
	}
	
	public PersonTypeExt[] getUnsubscribalePersonTypeExtensions()
	{
		return unsubscribablePersonTypes;
	}
	
	/**
	 * Scans in registry order and returns the first entry whose id matches, or null if none
	 * matches; id must be non-null because id.equals is called on it.
	 */
	public PersonTypeExt getPersonTypeExtById(String id)
	{
		PersonTypeExt pte = null;
		
		for (int i = 0; i < personTypes.length; i++)
		{
			PersonTypeExt candidate = personTypes[i];
			if (id.equals(candidate.getId()))
			{
				pte = candidate;
				break;
			}
		}
		return pte;
	}

    private void buildRegistry()
    {
    	List extensionList = processAuthTypeExtensions();
    	personTypes = (PersonTypeExt[]) extensionList.toArray(new PersonTypeExt[extensionList.size()]);

		// Guards the subset build, which is why the unsubscribable array is left null rather than
		// empty when there are no types.
		if (personTypes.length > 0)
		{
			List unsubstribableExtList = new ArrayList();
			for (int i = 0; i < personTypes.length; i++)
			{
				PersonTypeExt e = personTypes[i];
				if (!e.isSubscribable()) unsubstribableExtList.add(e);
			}
			unsubscribablePersonTypes =
				(PersonTypeExt[]) unsubstribableExtList.toArray(new PersonTypeExt[unsubstribableExtList.size()]);
		}
    }

    private ArrayList<PersonTypeExt> processAuthTypeExtensions()
    {
    	ArrayList<PersonTypeExt> list = new ArrayList<PersonTypeExt>();
        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(EXT_POINT);
        IExtension[] extensions = ep.getExtensions();

        for (int i = 0; i < extensions.length; i++)
        {
            IExtension extension = extensions[i];

            IConfigurationElement[] ces = extension.getConfigurationElements();
            for (int j = 0; j < ces.length; j++)
            {
                IConfigurationElement ce = ces[j];
                // One entry per configuration element, so an extension that declares two elements
                // adds two person types.
                list.add(new PersonTypeExt(ce));
            }
        }

        return list;
    }
}
