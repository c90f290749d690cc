/*
 * Provider info for the community type backed by SametimePlugin: it supplies the id, name and
 * icon, builds new CommunityConfig and community objects, and manages community icons and the
 * community config file. Icons are loaded lazily into one list on the first getCommunityIcons
 * call, in the order built-in, install directory, then user state directory. Later lookups, adds
 * and removes update that same list. The config file lives in the plugin state location under the
 * community.config preference name. It can be seeded from a provider file, a system-property
 * template or a deploy-directory template.
 */
package com.ibm.collaboration.realtime.community.sametime;

import com.ibm.collaboration.realtime.community.sametime.strings.LogMessages;
import com.ibm.collaboration.realtime.community.sametime.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityIcon;
import com.ibm.collaboration.realtime.im.community.ICommunityProviderInfo2;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfigProvider;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;

public class SametimeCommunityProviderInfo implements ICommunityProviderInfo2
{	 
	/**
	 * Prefix that a path may start with to stand for the install directory; resolvePath replaces
	 * it with OSUtils.getInstallPath().
	 */
	private static final String TOKEN_PRODUCT_INSTALL_DIR = "${product.install.dir}";
	private final static Logger logger = Logger.getLogger(SametimeCommunityProviderInfo.class.getPackage().getName());
	/**
	 * Static, so the id read from the provider.id preference is cached for every instance after
	 * the first getId call.
	 */
	private static String resourceString = null;
	/**
	 * Null until getCommunityIcons first runs; getCommunityIcon and addCommunityIcon add to it and
	 * removeCommunityIcon removes from it.
	 */
	private ArrayList<ICommunityIcon> communityIcons;
	
	@Override
	public String getId()
	{
		if (resourceString == null)
			resourceString = SametimePlugin.getDefault().getPref("provider.id");

		return resourceString;
	}

	@Override
	public String getName()
	{
		return Messages.providerName;
	}

	@Override
	public Image getIcon()
	{
		return SametimePlugin.getDefault().getImageIcon();
	}

	@Override
	public ICommunityIcon getCommunityIcon(String path)
	{
		CommunityIcon foundDesc = null;
		
		// A null or empty path returns null without loading or touching the list.
		if (path == null || "".equals(path) == true)
			return foundDesc;
		
		// Calling getCommunityIcons first ensures the list is loaded before the search and before
		// the add below.
		CommunityIcon[] communityIcons = (CommunityIcon[]) getCommunityIcons();
		for (int j = 0; j < communityIcons.length; j++)
		{
			// The first match in load order wins, so built-in and install icons come before user
			// icons with the same name.
			if (communityIcons[j].pathMatches(path))
			{
				foundDesc = communityIcons[j];
				break;
			}
		}

		if (foundDesc == null)
		{
			// not known yet, load it from the file if it exists
			File file = resolvePath(path);
			// A path that is neither a known icon nor an existing file gives null.
			if (file.exists())
			{
				// Loaded as non-removable and cached, so the next lookup of this path finds it in
				// the list.
				foundDesc = loadCommunityIcon(file, false);
				if (foundDesc != null)
				{
					this.communityIcons.add(foundDesc);
				}
			}
		}
		
		return foundDesc;
	}

	private File resolvePath(String path) {
		File file = null;
		if (path.startsWith(TOKEN_PRODUCT_INSTALL_DIR))
		{
			String prodPath = OSUtils.getInstallPath();
			// The +1 skips the separator after the token: ${product.install.dir}/icons/a.png
			// becomes the install path, a separator, then icons/a.png.
			String relativePath = path.substring(TOKEN_PRODUCT_INSTALL_DIR.length() + 1);
			file = new File(prodPath + File.separator + relativePath);
		}
		else
			file = new File(path);
		return file;
	}

	@Override
    public ICommunityIcon addCommunityIcon(String path, boolean isRemovable)
	{
		CommunityIcon added = null;

		try
		{
			File iconPath = new File(path);
			// The icon is copied into the user icons directory under its own file name, and the
			// entry is built from the copy, so its path points into the state location.
			File newPath = new File(getUserIconsDir(), iconPath.getName());
			FileUtils.copy(iconPath, newPath);
			// Null, and nothing added, when the name lacks a png, gif or jpg ending; the copied
			// file is left in place.
			added = loadCommunityIcon(newPath, isRemovable);
			if (added != null)
				communityIcons.add(added);
		}
		catch (Exception e)
		{
			// Any copy or load failure is logged and null is returned.
			logger.log(Level.INFO, LogMessages.info_exSavingUserCommunityIcon, e);
		}
		return added;
	}

	private File getUserIconsDir()
	{
		// Built from the state location, the same directory that loadCommunityImageDescs reads
		// removable icons from.
		String userCommunitIconsDir = SametimePlugin.getDefault().getStateLocation() + File.separator + SametimePlugin.COMMUNITY_ICONS_PATH;
		File ret = new File(userCommunitIconsDir);
		if (!ret.exists())
			ret.mkdirs();

		return ret;
	}

	@Override
    public void removeCommunityIcon(ICommunityIcon iconDesc)
	{
		String removedIconPath = iconDesc.getPath();
		File iconFile = new File(removedIconPath);
		// The delete result is ignored; the entry leaves the list either way, matched by equals on
		// its path.
		iconFile.delete();
		communityIcons.remove(iconDesc);
	}

	@Override
    public ICommunityIcon[] getCommunityIcons()
	{
		if (communityIcons == null)
			loadCommunityImageDescs();

		// A new array is built on each call, so callers cannot change the cached list through it.
		return communityIcons.toArray(new CommunityIcon[communityIcons.size()]);
	}

	/**
	 * Loads community icons in the following order
	 * 1. The built in icon.
	 * 2. The icons in the install location.
	 * 3. The user saved icons in the state location.
	 */
	private void loadCommunityImageDescs()
	{
		communityIcons = new ArrayList<ICommunityIcon>();
		// The built-in icon is always first and is not removable.
		CommunityIcon icon = new CommunityIcon(SametimePlugin.IMAGE_ICON, false);
		communityIcons.add(icon);
		
		String installDirRelativePath = OSUtils.getFilePath(SametimePlugin.getDefault(), SametimePlugin.COMMUNITY_ICONS_PATH);
		if (logger.isLoggable(Level.FINE))
			logger.fine(LogMessages.SametimeCommunityProviderInfo_2 + installDirRelativePath);

		// A null or empty install path skips the install icons.
		if (installDirRelativePath != null && "".equals(installDirRelativePath) == false)
		{
			File installDir = new File(installDirRelativePath);

			if (installDir.exists())
			{
				loadCommunityIcons(installDir, false);
			}
		}

		File stateLocation = SametimePlugin.getDefault().getStateLocation().toFile();
		if (stateLocation != null && stateLocation.exists())
		{
			File savedIconsDir = new File(stateLocation, SametimePlugin.COMMUNITY_ICONS_PATH);
			// User-saved icons are marked removable, unlike install icons.
			loadCommunityIcons(savedIconsDir, true);
		}
	}

	private void loadCommunityIcons(File communityIconDir, boolean isRemovable)
	{
		// A missing directory or a plain file is skipped without error.
		if (communityIconDir != null && communityIconDir.isDirectory())
		{
			File[] files = communityIconDir.listFiles();
			for (int i = 0; i < files.length; ++i)
			{
				File communityImgFile = files[i];

				if (logger.isLoggable(Level.FINE))
					logger.fine(LogMessages.SametimeCommunityProviderInfo_5 + communityImgFile.getAbsolutePath());

				CommunityIcon thisIcon = loadCommunityIcon(communityImgFile, isRemovable);
				if (thisIcon != null)
					communityIcons.add(thisIcon);
			}
		}
	}

	private CommunityIcon loadCommunityIcon(File communityImgFile, boolean isRemovable)
	{
		CommunityIcon imgDesc = null;

		// Directories and names without an accepted image ending give null.
		if (!communityImgFile.isDirectory() && isAcceptableImgFile(communityImgFile.getName()))
		{
			String imgPath = null;
			// Relative paths are not accepted as image path keys, so if we have a relative path must do some conversion.
			if (!communityImgFile.isAbsolute())
				imgPath = SametimePlugin.COMMUNITY_ICONS_PATH + File.separator + communityImgFile.getName();
			else
				imgPath = communityImgFile.getAbsolutePath();

			imgDesc = new CommunityIcon(imgPath, isRemovable);
		}

		return imgDesc;
	}

	/**
	 * Case-insensitive: A.PNG passes, while a.jpeg and a.bmp do not.
	 */
	private boolean isAcceptableImgFile(String imgName)
	{
		boolean isOk = false;

		if (imgName != null)
		{
			String lcImgName = imgName.toLowerCase();
			isOk = lcImgName.endsWith(".png") //$NON-NLS-1$
					|| lcImgName.endsWith(".gif") //$NON-NLS-1$
					|| lcImgName.endsWith(".jpg"); //$NON-NLS-1$
		}

		return isOk;
	}

	@Override
    public CommunityConfig getNewCommunityConfig()
	{   			
		CommunityConfig communityConfig = new CommunityConfig();
		
		// Startup token login is set only when SSO is enabled and the provider with id "Sametime"
		// has no communities yet, so it applies only to the first community created.
		if(SametimePlugin.getDefault().useDominoSingleSignOn()) {

			// only autologin if there are no Sametime communities already defined
			List communities = CommunityUtil.getCommunityProviderById("Sametime").getCommunities();
			if (communities == null || communities.size() == 0) {
				communityConfig.setLoginAtStartup(true);
				communityConfig.setLoginByToken(true);
			}
		}
		return communityConfig;
	}
	
	@Override
    public void reset()
	{
		File deleteFile = getDefaultCommunityConfigFile();
		// Only the state-location copy is removed; provider and template files are left.
		if(deleteFile.exists()){
			deleteFile.delete();
		}
	}
	
	@Override
    public File getCommunityConfigFile(CommunityConfigProvider[] communityConfigFileProviders) throws IOException
	{
		// Only the first provider is used; any others in the array are ignored.
		if (communityConfigFileProviders != null && communityConfigFileProviders.length > 0)
		{
			CommunityConfigProvider providerUsed = communityConfigFileProviders[0];
			// use provider
			File providerCfgFile = providerUsed.getCommunityConfigFile();
			File retFile = getDefaultCommunityConfigFile();
			// When the provider gives no file, the state copy is returned as it is, even if it
			// does not exist.
			if (providerCfgFile != null){
				// A missing or empty provider file leaves both that file and the state copy empty,
				// so the returned file starts with no content.
				if(!providerCfgFile.exists() || providerCfgFile.length() <= 0){
					// if the file is empty or does not exist we will return an empty one for saving by ST
					retFile.delete();
					providerCfgFile.createNewFile(); 
					retFile.createNewFile();
					if (logger.isLoggable(Level.FINER))
					{
						logger.finer("Creating new empty community config file [" + retFile.getAbsolutePath() + "] for CommunityConfigFileProvider [" + providerUsed.getClass().getName() + "]");
					}
				}
				else{
					if (logger.isLoggable(Level.FINER))
					{
						logger.finer("Got community config file [" + retFile.getAbsolutePath() + "] from CommunityConfigFileProvider [" + providerUsed.getClass().getName() + "] using "
								+ "config file [" + providerCfgFile.getName() + "]");
					}
					// A non-empty provider file is copied onto the state copy on every call, so
					// the provider's version is what gets returned.
					FileUtils.copy(providerCfgFile,retFile);
				}
			}
			return retFile;
		}
		else	// use default file
		{
			File defaultFile = getCommunityConfigFile();
			if (logger.isLoggable(Level.FINER))
				logger.finer("Got community config file [" + defaultFile.getAbsolutePath() + "]");
			
			return defaultFile;
		}
	}
    
	@Override
    public File getCommunityConfigFile() throws IOException
	{
		File retFile = getDefaultCommunityConfigFile();
		
		// An existing file is returned untouched, so a template seeds it only once.
		if (!retFile.exists())
		{
			// file does not exist, see if their is a template file available, copy that
			File templFile = getCommunityConfigTemplate();
			// Without a template the returned File may not exist on disk.
			if (templFile != null)
			{
				retFile.createNewFile();
				FileUtils.copy(templFile, retFile);
			}
		} 
		return retFile;
	}

	private File getDefaultCommunityConfigFile()
	{
		String communityCfgFileName = SametimePlugin.getDefault().getPref("community.config");
		File stateLocation = SametimePlugin.getDefault().getStateLocation().toFile();
		return new File(stateLocation, communityCfgFileName);
	}
	
	@Override
    public File getCommunityConfigTemplate()
	{
		File sysPropFile = null;
		File templFile = null;
		// first check the system property for the config template file 
		String sysProperty = System.getProperty("st.community.config.file");
		if (sysProperty != null)
		{
			sysPropFile = new File(sysProperty);
			if ((sysPropFile != null) && sysPropFile.exists() && sysPropFile.length() > 0)
			{
				return sysPropFile;
			}
		}
		
		if (templFile == null){
			// second, check for an administrator deployed file in the rcp deploy dir.
			File icuDeployPath = OSUtils.getRcpDeployDir();
			if (icuDeployPath != null)
			{
				String communityCfgTemplateName = SametimePlugin.getDefault().getPref("community.config");
				File icuDeployedFile = new File(icuDeployPath, communityCfgTemplateName);
				if ((icuDeployedFile != null) && icuDeployedFile.exists() && icuDeployedFile.length() > 0)
				{
					return icuDeployedFile;
				}
			}
		}
		// Null when neither template qualifies.
		return templFile;
	}
    
	@Override
    public CommunityInternal getNewCommunity(CommunityConfig communityConfig)
	{
		// Builds a new community for the given config on each call; nothing is cached here.
		return new SametimeCommunityImpl(communityConfig);
	}

	@Override
    public InputStream getSoundPath(String soundId)
	{
		// No custom sounds: null for every id.
		return null;
	}
}
