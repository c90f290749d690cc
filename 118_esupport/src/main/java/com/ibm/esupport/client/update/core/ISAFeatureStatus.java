/*
 * Collects the outcome of an update or install operation for a set of features and reduces it to
 * one overall verdict: SUCCESS, PARTIAL, FAILURE or ABORTED. Constructors record the features and
 * start from an OK status, or copy a given status. setStatus then walks the returned status tree
 * and hands each node to assignStatus. assignStatus stores node statuses on the matching features
 * and raises the interrupted and download flags. Every constructor and setStatus finish by calling
 * setOverallStatus, which reads those flags, this object's severity and the per-feature statuses.
 * The label and the success/failure lists are all derived from the same feature list.
 */
package com.ibm.esupport.client.update.core;

import com.ibm.esupport.client.update.core.model.LabeledVersionIdentifier;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.update.client.core.nls.UIStrings;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.model.InstallAbortedException;
import org.eclipse.update.internal.core.FatalIOException;
import org.eclipse.update.internal.core.FeatureDownloadException;
import org.eclipse.update.internal.operations.FeatureStatus;

public class ISAFeatureStatus extends Status {
	
	public  static final String FAILURE = "FAILURE";
	public static final String SUCCESS = "SUCCESS";
	public static final String ABORTED = "ABORTED";
	public static final String PARTIAL_SUCCESS = "PARTIAL";
    private static final Logger logger = ISAUpdateManagerLogger.logger;

	
    /**
     * Features this status reports on, in insertion order; assignStatus writes per-feature
     * statuses into these entries, and every query method reads them back.
     */
    private ArrayList<LabeledVersionIdentifier> listOfFeatures = new ArrayList<LabeledVersionIdentifier>();
	/**
	 * Cached "label ;label ;" text; setLabel only rebuilds it while it is blank, so features added
	 * after it is built do not appear in it.
	 */
	private String label="";
	private static String PLUGIN_ID = UpdateCorePlugin.getPluginId();
	/**
	 * Recomputed by setOverallStatus; holds one of the four string constants above.
	 */
	private String overallStatus = SUCCESS;
	/**
	 * Set when an InstallAbortedException or OperationCanceledException is seen; it forces ABORTED
	 * in setOverallStatus.
	 */
	private boolean wasInterrupted = false;
	/**
	 * Set for file-not-found, feature-download and fatal IO exceptions, and for a FeatureStatus
	 * with no feature; it forces ABORTED.
	 */
	private boolean downloadException = false;

	public ISAFeatureStatus() {
		super(OK, OK_STATUS.getPlugin(), OK_STATUS.getCode(), OK_STATUS.getMessage(), OK_STATUS.getException());
		setPlugin(PLUGIN_ID);
		setOverallStatus();
	}

	public ISAFeatureStatus(IISAFeature isaFeature) {
        super(OK, OK_STATUS.getPlugin(), OK_STATUS.getCode(), OK_STATUS.getMessage(), OK_STATUS.getException());
		setPlugin(PLUGIN_ID);
       	LabeledVersionIdentifier labeledVersion = new LabeledVersionIdentifier(isaFeature.getVersionedIdentifier(),isaFeature.getName());
       	listOfFeatures.add(labeledVersion);
       	setLabel();
		setOverallStatus();
	}
	
    
    /**
     * Only features that are neither Eclipse nor shared are tracked; the others are dropped before
     * the label is built.
     */
    public ISAFeatureStatus(IISAFeature[] isaFeatures) {
        super(OK, OK_STATUS.getPlugin(), OK_STATUS.getCode(), OK_STATUS.getMessage(), OK_STATUS.getException());
		setPlugin(PLUGIN_ID);		
        for (int i=0; i<isaFeatures.length ; i++){
            
            if ( !isaFeatures[i].isEclipse() && !isaFeatures[i].isShared()) {
                LabeledVersionIdentifier labeledVersion = new LabeledVersionIdentifier(isaFeatures[i]);
                listOfFeatures.add(labeledVersion);
            }
        }
        setLabel();
		setOverallStatus();
    }

	public ISAFeatureStatus(int severity, String pluginId, int code, String message, Throwable exception){
		super(severity, pluginId, code,message,exception);
		setOverallStatus();
	}

	/**
	 * The message is rebuilt from the children of s, so a multi-status keeps its nested messages
	 * in one string.
	 */
	public ISAFeatureStatus(IStatus s) {
		super(s.getSeverity(), s.getPlugin(), s.getCode(), s.getMessage(),s.getException());
		setMultiStatusMessage(s);
		setOverallStatus();
	}
    
    
	public void setLabelVersionedIdentifier(LabeledVersionIdentifier labeledIdentifier) {
		listOfFeatures.add(labeledIdentifier);
	}
	
  
	/**
	 * Flattens up to two levels of children into one message. For example, parent "A" with
	 * children "B" (children "C", "D") and "E" yields "A[ B[C][D] ][ E ]". A status that is not a
	 * multi-status keeps its own message.
	 */
	private void setMultiStatusMessage(IStatus s) {
		
		String message = s.getMessage();
		
		if (s.isMultiStatus()){
			
			IStatus[] s1s = s.getChildren();
			
			for (int i=0 ; i< s1s.length;i++){

				IStatus s1 = s1s[i];
				message= message + "[ " + s1.getMessage();
				
				if (s1.isMultiStatus() && s1.getChildren().length > 0 ) {
			
						for (int k=0 ; k< s1.getChildren().length ; k++) {
							IStatus s3 = s1.getChildren()[k];
							message = message + "[" + s3.getMessage() + "]";
						}
						
				}
				
				message = message + " ]";
			}
		}
		setMessage(message);
	}

	/**
	 * Visits the status and up to three levels of its children, assigning each node to features.
	 * It then copies severity, exception, code, plugin and message from status. Severity must be
	 * copied before setOverallStatus, because the verdict tests this.isOK().
	 */
	public void setStatus(IStatus status) {
		logger.fine("Setting status after an install Operation. "+ status.toString() );


		if ((status.isMultiStatus())) { 
			logger.fine(" s is multi-Status.");
				
				IStatus[] children1 = status.getChildren();
				logger.fine("Number of children= " + children1.length);

				
				for (int i=0;i<children1.length ; i++){
					IStatus f = children1[i];
					assignStatus(f);
					
					if (f.isMultiStatus()) { 
						logger.fine(" f is multi-Status. Message="+ f.toString());
						IStatus[] children2 = f.getChildren();
		    			logger.fine("Number of children= " + children2.length);
		
						for (int j=0;j<children2.length ; j++){
							IStatus k = children2[j];
							assignStatus(k);
							
							if (k.isMultiStatus()) { 
								logger.fine(" k is multi-Status. "+ k.toString());
								IStatus[] children3 = k.getChildren();
				    			logger.fine("Number of children= " + children3.length);
								for (int l=0;l<children3.length ; l++){
									IStatus m = children3[l];
									assignStatus(m);
								}
							}
						}
					}
				}
		}
		else {
			logger.fine(" status is not multi-Status. "+status.toString() + " number of children: "+ status.getChildren().length);
			if (status.getSeverity() != OK_STATUS.getCode()) assignStatus(status);
		}
		setSeverity(status.getSeverity());
		setException(status.getException());
		setCode(status.getCode());
		setMessage(status.getMessage());
		// Overwrites the plain message set just above with the flattened form.
		setMultiStatusMessage(status);
		setPlugin(status.getPlugin());
		setOverallStatus();
		logger.fine(this.toString());
	}
	

	/**
	 * Routes one status node by its type or exception. A FeatureStatus is stored on the feature
	 * whose version identifier matches. If it carries no feature, it is stored on every feature
	 * and counts as a download exception. Abort or cancel exceptions, and download or fatal IO
	 * exceptions, are stored on all features and raise the matching flag. Anything else only gets
	 * logged.
	 */
	private void assignStatus(IStatus status) {
		
		logger.fine("Assigning Status to given feature. "+status.getMessage());
		
		boolean extraStatus=false;
			
		if (status instanceof FeatureStatus){		
			logger.fine("Status is instance of FeatureStatus ");
			IFeature iFeature=((FeatureStatus)status).getFeature();
			UMVersionIdentifier versionIdentifier = null;
			if (iFeature != null) {
				versionIdentifier = new UMVersionIdentifier(iFeature.getVersionedIdentifier());
			}
			else {
				versionIdentifier = new UMVersionIdentifier();
				extraStatus = true;
			}
		
			for (int j = 0; j < listOfFeatures.size() ; j++){
				LabeledVersionIdentifier  labelFeature = listOfFeatures.get(j);
				if (extraStatus) {
					//Was downloadExcpetion
					labelFeature.setStatus(status);
					logger.severe(status.getMessage());
					downloadException = true;
				}
				else if (labelFeature.matches(versionIdentifier))
					labelFeature.setStatus(status);
			
			}
		}
		else if (status.getException() instanceof InstallAbortedException || status.getException() instanceof OperationCanceledException)  {
			wasInterrupted = true;
			for (int j = 0; j < listOfFeatures.size() ; j++){
				LabeledVersionIdentifier  labelFeature = listOfFeatures.get(j);
				labelFeature.setStatus(status);
			}
		}
		else if (status.getException() instanceof FileNotFoundException || status.getException() instanceof FeatureDownloadException){
			downloadException = true;
			for (int j = 0; j < listOfFeatures.size() ; j++){
				LabeledVersionIdentifier  labelFeature = listOfFeatures.get(j);
				labelFeature.setStatus(status);
			}
			
		}
		else if (status.getException() instanceof FatalIOException){
			downloadException = true;
			for (int j = 0; j < listOfFeatures.size() ; j++){
				LabeledVersionIdentifier  labelFeature = listOfFeatures.get(j);
				labelFeature.setStatus(status);
			}
			
		}
		else{
			logger.fine(" Very Special case. Exception=" + status.getException());
		}
	}

    /**
     * Example: features labelled "X" and "Y" give "X ;Y ;"; with no features the label stays
     * empty.
     */
    private void setLabel(){
    	if (label.trim().equals("")) {
			StringBuffer sb = new StringBuffer();
			
			for (int i= 0; i< listOfFeatures.size();i++){
				LabeledVersionIdentifier  labelFeature = listOfFeatures.get(i);
				sb.append(labelFeature.getLabel());
				sb.append(" ;");
			}
			label = sb.toString();
    	}
	}
    
	public String getFeaturesAsString() {
		setLabel();
		return label;
	}
	
	/**
	 * Joins the labels of features whose status is not OK with " ;". Example: X ok, Y and Z failed
	 * gives "Y ;Z". If none failed, it returns all labels instead ("X ;Y ;Z"), and an empty list
	 * gives "".
	 */
	public String getFailedFeaturesAsString() {
		StringBuffer sb = new StringBuffer();
		StringBuffer allfeatureSb = new StringBuffer();
		LabeledVersionIdentifier lv;
		for (int i=0 ; i < listOfFeatures.size() ; i++){
			lv = listOfFeatures.get(i);
			if (i>0)  allfeatureSb.append(" ;");
			allfeatureSb.append(lv.getLabel());
			if (!lv.getStatus().isOK()){
				if (sb.length()>0)  sb.append(" ;");
				sb.append(lv.getLabel());
			}
		}
		if (sb.toString().equals("")) return allfeatureSb.toString();
		return sb.toString();
	}
	
	
	public IStatus getStatus() {
		return this;
	}

    public void setPluginString(String pluginId) {
		setPlugin(pluginId);
	}

	public LabeledVersionIdentifier[] getListOfFeatures() {
		return listOfFeatures.toArray(new LabeledVersionIdentifier[listOfFeatures.size()]);
	} 

		
	public LabeledVersionIdentifier[] getFeaturesWithSuccess() {
		ArrayList<LabeledVersionIdentifier> alist = new ArrayList<LabeledVersionIdentifier>();
		LabeledVersionIdentifier lv;
		for (int i=0 ; i < listOfFeatures.size() ; i++){
			lv = listOfFeatures.get(i);
			if (lv.getStatus().isOK()) alist.add(lv);
		}
		return alist.toArray(new LabeledVersionIdentifier[alist.size()]);
	}

	public LabeledVersionIdentifier[] getFeaturesWithFailure() {
		ArrayList<LabeledVersionIdentifier> alist = new ArrayList<LabeledVersionIdentifier>();
		LabeledVersionIdentifier lv;
		for (int i=0 ; i < listOfFeatures.size() ; i++){
			lv = listOfFeatures.get(i);
			if (!lv.getStatus().isOK()) alist.add(lv);
		}
		return alist.toArray(new LabeledVersionIdentifier[alist.size()]);
	}
	
	/**
	 * WARNING and OK both read as completed; CANCEL or any other severity also falls back to
	 * completed through the initial value.
	 */
	public String getSeverityAsString() {
		int ss = this.getSeverity();
		String ret = UIStrings.STATUS_COMPLETED;
		switch (ss){
		case IStatus.WARNING: 
			ret = UIStrings.STATUS_COMPLETED;
			break;
		case IStatus.ERROR:
			ret = UIStrings.STATUS_FAILED;
			break;
		case IStatus.OK:
			ret = UIStrings.STATUS_COMPLETED;
			break;
		case IStatus.INFO:
			ret = UIStrings.STATUS_INFORMATION;
			break;
		}
		
		return ret;
	}
	
	/**
	 * The abort flags take priority over everything else. With no features, the verdict follows
	 * this status's own severity alone. With an OK severity, the per-feature statuses decide: all
	 * OK gives SUCCESS, none OK gives FAILURE, a mix gives PARTIAL. Example: OK severity and three
	 * features with one OK gives PARTIAL. With a non-OK severity, any OK feature gives PARTIAL;
	 * otherwise the result is FAILURE.
	 */
	private void setOverallStatus(){
		logger.fine("Setting overall Status ");
	
		if (wasInterrupted || downloadException){
			overallStatus = ABORTED;
		}
		else if (listOfFeatures.size() == 0) {
			if ((this.isOK()))
		overallStatus = SUCCESS;
	 	else 
	 		overallStatus = FAILURE;
		}
		else if ((this.isOK())) {
				if (hasAllSuccessful()) {
					overallStatus = SUCCESS;
				}
				else {
					//TBD if none successful. Is this part_success or failure.
					if (hasNoneSuccessful()){
						overallStatus = FAILURE;
					}	
					else {
						overallStatus = PARTIAL_SUCCESS;
					}
					
				}
		}
		else if (!(wasInterrupted()))  {
			if (hasAtleastOneSuccessful()){
				overallStatus = PARTIAL_SUCCESS;
			}
			else{
				overallStatus = FAILURE;
			}
		} 
		else{
			overallStatus = FAILURE;
		}
		logger.fine("Done setting overall Status " + overallStatus);
	}
	

	
	private boolean wasInterrupted() {
		return wasInterrupted;
	}
	

	public String getOverallStatus() {
		return overallStatus;
	}
	
	public boolean failed() {
		return overallStatus.equals(FAILURE);
	}
	
	public boolean aborted() {
		return overallStatus.equals(ABORTED);
	}

	private boolean hasAtleastOneSuccessful() {
			for (int j = 0; j < listOfFeatures.size() ; j++){
				LabeledVersionIdentifier  labelFeature = listOfFeatures.get(j);
				if (labelFeature.getStatus().isOK()) return true;
			}
		return false;
	}
	
	/**
	 * Returns true for an empty list, as hasAllSuccessful does, so both hold at once when there
	 * are no features.
	 */
	private boolean hasNoneSuccessful(){
		boolean ret = true;
		for (int i=0 ; i < listOfFeatures.size() ; i++){
			LabeledVersionIdentifier lv = listOfFeatures.get(i);
			if (lv.getStatus().isOK()) ret = false;
		}
		return ret;
	}
	
	private boolean hasAllSuccessful(){
		boolean ret = true;
		for (int i=0 ; i < listOfFeatures.size() ; i++){
			LabeledVersionIdentifier lv = listOfFeatures.get(i);
			if (!lv.getStatus().isOK()) ret = false;
		}
		return ret;
	}

	@Override
	public String toString() {
		// Calls getFeaturesAsString, which may build and cache the label as a side effect.
		String s = "";
		int lengthChildren = 0;
		IStatus multiStatus = this;
		lengthChildren = multiStatus.getChildren().length;
		s = s + "\n[ IStatus = " + super.toString() + "]";
		s = s + "" + "\n[ hasOneSuccessful= " + hasAtleastOneSuccessful() + "]";
		s = s + "" + "\n[ severityString= " + getSeverityAsString() + "]";
		s = s + "" + "\n[ featureAsString= " + getFeaturesAsString() + "]";
		s = s + "" + "\n[ StatusMessage= " + getMessage() + "]";
		s = s + "" + "\n[ Overall Status= " + getOverallStatus() + "]";
		s = s + "" + "\n[ Number Of Children= " + lengthChildren + "]";
		return s;
	}
	
}
