/*
 * Holds one alternate community configuration. It carries the connection settings inherited from
 * BaseCommunityConfigInfo plus weight, type, target host, description, enabled, attempt count and
 * fallback-only, all kept as strings. Values arrive from XML attributes through applyAttributes or
 * from Eclipse preferences through applyPreferences. Each of these first lets the base class read
 * the shared settings, then overwrites only the fields whose new value is non-blank, so later
 * sources layer onto earlier ones. The typed getters parse the strings with fixed defaults.
 * modifyConfig passes a default CommunityConfig to the base class's modifyConfig and tags it with
 * this config's id. equals and hashCode cover every field, so AltCommunityConfigContainer.merge
 * can tell a changed entry from an identical one.
 */
package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.im.community.config.AltCommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.xml.sax.Attributes;

public class AltCommunityConfigInfo extends BaseCommunityConfigInfo implements AltCommunityConfig {
  private final static Logger logger = Logger.getLogger(AltCommunityConfigInfo.class.getName());

  // Alt config type broader definitions
  public static final int TYPE_PRE_DEFAULT_CONFIG = 1;
  public static final int TYPE_POST_DEFAULT_CONFIG = 2;

  // Types of altCommunityConfig
  public static final String PRE_DEFAULT_CONFIG = "preDefaultConfig"; //$NON-NLS-1$
  /**
   * getTypeAsInt matches only the pre-default string, ignoring case; the post-default string is
   * also the initial value of the type field.
   */
  public static final String POST_DEFAULT_CONFIG = "postDefaultConfig"; //$NON-NLS-1$

  // Key that identifies the alt config being applied to a default config
  public static final String ALT_CONFIG_ID = "altConfigId"; //$NON-NLS-1$

  // Alt config keys
  public static final String ALT_CONFIGS = "altCommunityConfigs"; //$NON-NLS-1$
  public static final String ALT_CONFIG = "altCommunityConfig"; //$NON-NLS-1$
  /**
   * WEIGHT through FALLBACK_ONLY name both the XML attributes read by applyAttributes and the last
   * segment of the preference keys read by applyPreferences.
   */
  public static final String WEIGHT = "weight"; //$NON-NLS-1$
  public static final String ENABLED = "enabled"; //$NON-NLS-1$
  public static final String TYPE = "type"; //$NON-NLS-1$
  public static final String ATTEMPT_COUNT = "attemptCount"; //$NON-NLS-1$
  public static final String FALLBACK_ONLY = "fallbackOnly"; //$NON-NLS-1$

  private String weight;
  /**
   * Starts as post-default, so an entry that never sets a type counts as post-default both here
   * and in getTypeAsInt.
   */
  private String type = POST_DEFAULT_CONFIG;
  private String desc;
  private String targetCommunityHost;
  private String enabled;
  private String attemptCount;
  private String fallbackOnly;

  public String getWeight() {
    return this.weight;
  }

  public int getWeightAsInt() {
    // A null or non-numeric weight yields 0. For example "10" gives 10, while "ten" or " 10" with
    // a leading space gives 0 because parseInt rejects them.
    int weightInt = 0;
    try {
      if (this.weight != null) weightInt = Integer.parseInt(this.weight);
    }
    catch (NumberFormatException nfe) {
    }
    return weightInt;
  }

  public void setWeight(String weight) {
    this.weight = weight;
  }

  public String getDescription() {
    return this.desc;
  }

  public void setDescription(String desc) {
    this.desc = desc;
  }

  public String getTargetCommunityHost() {
    return this.targetCommunityHost;
  }

  public void setTargetCommunityHost(String targetCommunityHost) {
    this.targetCommunityHost = targetCommunityHost;
  }

  public String getType() {
    return this.type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public int getTypeAsInt() {
    // Only "preDefaultConfig" in any letter case, such as "PREDEFAULTCONFIG", gives
    // TYPE_PRE_DEFAULT_CONFIG (1). Null, "postDefaultConfig" or any other text gives
    // TYPE_POST_DEFAULT_CONFIG (2).
    int t = TYPE_POST_DEFAULT_CONFIG;
    if ((this.type != null) && PRE_DEFAULT_CONFIG.equalsIgnoreCase(this.type))
      t = TYPE_PRE_DEFAULT_CONFIG;
    return t;
  }

  public String getAttemptCount() {
    return attemptCount;
  }

  public void setAttemptCount(String attemptCount) {
    this.attemptCount = attemptCount;
  }

  public int getAttemptCountInt() {
    // Defaults to one attempt when the value is unset or unparsable. "3" gives 3, and a value such
    // as "0" or "-1" is returned unchanged because no range is enforced.
    int attemptCountInt = 1;
    if (this.attemptCount != null) {
      try {
        attemptCountInt = Integer.parseInt(this.attemptCount);
      }
      catch (NumberFormatException nfe) {
      }
    }
    return attemptCountInt;
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.collaboration.realtime.im.community.config.AltCommunityConfig#getFallbackOnly()
   */
  public String getFallbackOnly() {
    return fallbackOnly;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.ibm.collaboration.realtime.im.community.config.AltCommunityConfig#setFallbackOnly(java.lang
   * .String)
   */
  public void setFallbackOnly(String fallbackOnly) {
    this.fallbackOnly = fallbackOnly;
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.collaboration.realtime.im.community.config.AltCommunityConfig#isFallbackOnly()
   */
  public boolean isFallbackOnly() {
    boolean isFallbackOnly = false;
    // Null or blank means false. Otherwise Boolean.parseBoolean accepts only "true" in any letter
    // case, so "yes" or "1" also give false.
    if ((fallbackOnly != null) && (fallbackOnly.trim().length() > 0)) {
      isFallbackOnly = Boolean.parseBoolean(fallbackOnly);
    }
    return isFallbackOnly;
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.collaboration.realtime.im.community.config.AltCommunityConfig#getEnabled()
   */
  public String getEnabled() {
    return enabled;
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.collaboration.realtime.im.community.config.AltCommunityConfig#setEnabled(java.lang.
   * String)
   */
  public void setEnabled(String enabled) {
    this.enabled = enabled;
  }

  /*
   * (non-Javadoc)
   * @see com.ibm.collaboration.realtime.im.community.config.AltCommunityConfig#isEnabled()
   */
  public boolean isEnabled() {
    // Unlike isFallbackOnly, the default here is true: null or blank text enables the config. Any
    // non-blank text other than "true" (ignoring case), such as "yes", disables it.
    boolean enabledBool = true;
    if ((enabled != null) && (enabled.trim().length() > 0)) enabledBool = Boolean.parseBoolean(enabled);
    return enabledBool;
  }

  @Override
  public String toString() {
    // The trailing hash is computed from the field values, so the printed string changes whenever
    // a field covered by hashCode changes. A null id prints as "null".
    return new StringBuilder(String.valueOf(this.id)).append("::").append(this.targetCommunityHost) //$NON-NLS-1$
        .append("::").append(this.origin) //$NON-NLS-1$
        .append("@").append(this.hashCode()).toString(); //$NON-NLS-1$
  }

  public String getSummary() {
    final StringBuilder sb = new StringBuilder();

    // The id appears both in the head and again inside the parentheses. Weight is printed through
    // getWeightAsInt, so an unparsable weight shows as 0. The remaining fields are added only when
    // non-null.
    sb.append("AltCommunityConfigInfo ").append(id).append("::"); //$NON-NLS-1$ //$NON-NLS-2$
    sb.append(this.targetCommunityHost).append("::"); //$NON-NLS-1$ 
    sb.append(this.type).append("::"); //$NON-NLS-1$ 
    sb.append(this.origin);

    if (this.desc != null) sb.append("::").append(this.desc); //$NON-NLS-1$

    sb.append(" ("); //$NON-NLS-1$

    sb.append("id=").append(id);//$NON-NLS-1$
    sb.append(", weight=").append(getWeightAsInt());//$NON-NLS-1$
    if (type != null) sb.append(", type=").append(type);//$NON-NLS-1$
    if (this.enabled != null) sb.append(", enabled=").append(this.enabled);//$NON-NLS-1$
    if (this.fallbackOnly != null) sb.append(", fallbackOnly=").append(this.fallbackOnly);//$NON-NLS-1$
    if (this.attemptCount != null) sb.append(", attemptCount=").append(this.attemptCount);//$NON-NLS-1$
    if (connectionType != null) sb.append(", connectionType=").append(connectionType);  //$NON-NLS-1$

    if (host != null) sb.append(", host=").append(host); //$NON-NLS-1$
    if (authServerUrl != null) sb.append(", authServerUrl=").append(authServerUrl); //$NON-NLS-1$ 
    if (authType != null) sb.append(", authType=").append(authType);  //$NON-NLS-1$ 
    if (loginByToken != null) sb.append(", loginByToken=").append(loginByToken); //$NON-NLS-1$
    if (port != null) sb.append(", port=").append(port); //$NON-NLS-1$
    if (this.proxyHost != null) sb.append(", proxyHost=").append(this.proxyHost); //$NON-NLS-1$
    if (this.proxyPort != null) sb.append(", proxyPort=").append(this.proxyPort); //$NON-NLS-1$
    if (this.proxyResolvesLocally != null)
      sb.append(", proxyResolvesLocally=").append(this.proxyResolvesLocally); //$NON-NLS-1$
    if (this.proxyUserName != null) sb.append(", proxyUserName=").append(this.proxyUserName); //$NON-NLS-1$
    if (this.proxyUserIsCommunityUser != null)
      sb.append(", proxyUserIsCommunityUser=").append(this.proxyUserIsCommunityUser); //$NON-NLS-1$
    if (this.proxyPassIsCommunityPass != null)
      sb.append(", proxyPassIsCommunityPass=").append(this.proxyPassIsCommunityPass); //$NON-NLS-1$
    if (this.tokenHostUrl != null) sb.append(", tokenHostUrl=").append(this.tokenHostUrl); //$NON-NLS-1$
    if (transport != null) sb.append(", transport=").append(transport); //$NON-NLS-1$
    sb.append(")"); //$NON-NLS-1$

    return sb.toString();
  }

  @Override
  public void applyAttributes(Attributes attrs) {
    // Properties common to default and alternate config
    super.applyAttributes(attrs);

    // Properties specific to alternate configs
    String w = attrs.getValue(WEIGHT);
    // A blank attribute is skipped so it never overwrites an earlier value. For example, weight="
    // " leaves the previous weight in place, and the same check guards each attribute below.
    if ((w != null) && (w.trim().length() > 0))
      this.setWeight(w);

    String t = attrs.getValue(TYPE);
    if ((t != null) && (t.trim().length() > 0))
      this.setType(t);

    // The target host and description are read under literal attribute names that have no constant
    // in this class.
    String t2 = attrs.getValue("targetCommunityHost"); //$NON-NLS-1$
    if ((t2 != null) && (t2.trim().length() > 0))
      this.setTargetCommunityHost(t2);

    String d = attrs.getValue("desc"); //$NON-NLS-1$
    if ((d != null) && (d.trim().length() > 0))
      this.setDescription(d);

    String e = attrs.getValue(ENABLED);
    if ((e != null) && (e.trim().length() > 0))
      this.setEnabled(e);

    String a = attrs.getValue(ATTEMPT_COUNT);
    if ((a != null) && (a.trim().length() > 0))
      this.setAttemptCount(a);

    String f = attrs.getValue(FALLBACK_ONLY);
    if ((f != null) && (f.trim().length() > 0))
      this.setFallbackOnly(f);
  }

  @Override
  public void applyPreferences(String id) {
    // Properties common to default and alternate config
    super.applyPreferences(id);

    // Each lookup below passes null both as the default and as the scope list, so an unset key
    // returns null and is then skipped by the blank check.
    final IPreferencesService pref = Platform.getPreferencesService();

    // Properties specific to alternate configs
    String w =
        pref.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, WEIGHT), null, null); //$NON-NLS-1$
    if ((w != null) && (w.trim().length() > 0))
      this.setWeight(w);

    String t = pref.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, TYPE), null, null); //$NON-NLS-1$
    if ((t != null) && (t.trim().length() > 0))
      this.setType(t);

    String t2 =
        pref.getString("com.ibm.collaboration.realtime.community", //$NON-NLS-1$
            getQualifiedPrefName(id, "targetCommunityHost"), null, //$NON-NLS-1$
            null);
    if ((t2 != null) && (t2.trim().length() > 0))
      this.setTargetCommunityHost(t2);

    String d = pref.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, "desc"), null, //$NON-NLS-1$ //$NON-NLS-2$
        null);
    if ((d != null) && (d.trim().length() > 0))
      this.setDescription(d);

    String e = pref.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, ENABLED), null, null); //$NON-NLS-1$
    if ((e != null) && (e.trim().length() > 0))
      this.setEnabled(e);

    String a =
        pref.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, ATTEMPT_COUNT), null, null); //$NON-NLS-1$
    if ((a != null) && (a.trim().length() > 0))
      this.setAttemptCount(a);

    String f =
        pref.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, FALLBACK_ONLY), null, null); //$NON-NLS-1$
    if ((f != null) && (f.trim().length() > 0))
      this.setFallbackOnly(f);

  }

  @Override
  protected String getQualifiedPrefName(String id, String name) {
    // Builds keys of the form altCommunityConfig.<id>.<name>; for id "a1" and WEIGHT this gives
    // "altCommunityConfig.a1.weight".
    return new StringBuilder().append(ALT_CONFIG).append('.').append(id).append(".").append(name).toString(); //$NON-NLS-1$
  }

  public List<String> modifyConfig(CommunityConfig config) {
    // The builder exists only when FINE logging is on; otherwise the base class receives null for
    // it.
    final StringBuilder logBuilder =
        (logger.isLoggable(Level.FINE) ? new StringBuilder() : null);
    if (logBuilder != null) {
      logBuilder.append(new StringBuilder().append("Modifying default community config [id=") //$NON-NLS-1$
          .append(config.getId()).append(",providerId=").append(config.getProviderId()) //$NON-NLS-1$
          .append(",host=").append(config.getHost()) //$NON-NLS-1$
          .append(",user=").append(config.getUsername()) //$NON-NLS-1$
          .append("] as follows:").toString()); //$NON-NLS-1$
    }

    // Modify the config with any inherited properties
    List<String> modifications =
        super.modifyConfig(config, logBuilder);

    // Set an attribute to identify this as being modified
    // by an alt config
    config.setData(ALT_CONFIG_ID, this.getId());

    // Log the modifications that were applied
    if (logger.isLoggable(Level.FINE)) {
      // A null or empty list is reported explicitly, so the log entry states that nothing changed.
      if ((modifications == null || modifications.size() == 0)) {
        logBuilder.append(lineSeparator);
        logBuilder.append("No modifications");
      }

      logger.fine(logBuilder.toString());
    }

    // The returned list is whatever the base class produced, possibly null; the ALT_CONFIG_ID tag
    // above is set either way.
    return modifications;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // Starts from the base class hash of the shared settings and folds in each local field with
    // the multiplier 31, counting null as 0. The fields match those compared in equals.
    int result = super.hashCode();
    result = prime * result + ((this.attemptCount == null) ? 0 : this.attemptCount.hashCode());
    result = prime * result + ((this.desc == null) ? 0 : this.desc.hashCode());
    result = prime * result + ((this.enabled == null) ? 0 : this.enabled.hashCode());
    result = prime * result + ((this.fallbackOnly == null) ? 0 : this.fallbackOnly.hashCode());
    result = prime * result + ((this.weight == null) ? 0 : this.weight.hashCode());
    result = prime * result + ((this.targetCommunityHost == null) ? 0 : this.targetCommunityHost.hashCode());
    result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    // super.equals checks the inherited fields first. The exact class check that follows keeps a
    // subclass instance from equalling an instance of this class.
    if (!super.equals(obj)) return false;
    if (getClass() != obj.getClass()) return false;
    final AltCommunityConfigInfo other = (AltCommunityConfigInfo) obj;
    // Each field is compared as a raw string, so weights "10" and "010", or enabled flags "true"
    // and "TRUE", count as different even though the typed getters treat them alike. In
    // AltCommunityConfigContainer.merge, such a difference counts as changed info.
    if (this.attemptCount == null) {
      if (other.attemptCount != null) return false;
    }
    else if (!this.attemptCount.equals(other.attemptCount)) return false;
    if (this.desc == null) {
      if (other.desc != null) return false;
    }
    else if (!this.desc.equals(other.desc)) return false;
    if (this.enabled == null) {
      if (other.enabled != null) return false;
    }
    else if (!this.enabled.equals(other.enabled)) return false;
    if (this.fallbackOnly == null) {
      if (other.fallbackOnly != null) return false;
    }
    else if (!this.fallbackOnly.equals(other.fallbackOnly)) return false;
    if (this.weight == null) {
      if (other.weight != null) return false;
    }
    else if (!this.weight.equals(other.weight)) return false;
    if (this.targetCommunityHost == null) {
      if (other.targetCommunityHost != null) return false;
    }
    else if (!this.targetCommunityHost.equals(other.targetCommunityHost)) return false;
    if (this.type == null) {
      if (other.type != null) return false;
    }
    else if (!this.type.equals(other.type)) return false;
    return true;
  }
}
