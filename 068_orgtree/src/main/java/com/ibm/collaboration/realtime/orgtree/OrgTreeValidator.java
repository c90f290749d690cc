/*
 * Walks an org tree from one root DN through a walker obtained from the provider factory, and
 * tallies node and person/group counts, depth, child statistics, duplicate ids, peak memory and
 * child-retrieval errors. Either public entry point sets the XML mode and calls walkOrgTree, which
 * resets part of the state, marks a walk in progress and passes this object to the walker as its
 * handler. The walker reports back through the handle methods, and handleOrgTreeWalkComplete
 * writes a fixed-width text report plus, in XML mode, an XML file into the report directory.
 * Property limits abort a walk by throwing from a handler; walkOrgTree catches that, writes a
 * partial report if a root was seen, and rethrows it as OrgTreeException. main runs one validator
 * per configured root DN, either in turn or each on its own single-thread executor.
 */
package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.orgtree.strings.LogMessages;
import com.ibm.collaboration.realtime.util.EncoderDecoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OrgTreeValidator implements OrgTreeWalkerHandler
{
	/**
	 * The logger is named after the package rather than the class, so it follows the package's
	 * logging configuration.
	 */
	private static final Logger logger = Logger.getLogger( OrgTreeValidator.class.getPackage().getName() );

	/**
	 * This formatter stamps the start and finish times in the report and belongs to this instance.
	 */
	private final SimpleDateFormat loggerFormat = new SimpleDateFormat( "[MM/dd/yyyy HH:mm:ss]" );
	/**
	 * The pattern multiplies by 100 and pads to two integer digits, so 0.25 prints as 25.00% and
	 * 0.05 as 05.00%.
	 */
	private final DecimalFormat percFormat = new DecimalFormat( "00.00%" );

	/**
	 * Separates lines inside log messages and multi-line report entries.
	 */
	public static String lineSeparator = System.getProperty( "line.separator" );

	private static final String SEP = 
		"###################################################################################################";

	/**
	 * Bytes per MB for memory figures; integer division truncates, so 3,000,000 bytes shows as 2
	 * MB.
	 */
	private static final long ONE_MB = ( 1048576L );

	/**
	 * Millis when the walk began; it also stamps both output file names, so the report and XML of
	 * one run share a suffix.
	 */
	private long startTime;
	private long peakMemUsage;
	private int treeDepth;
	private int childCountPeak;
	private int childCountTotal;
	/**
	 * Integer mean of child counts over nodes that have children; children of 3 and 4 give a total
	 * of 7 over 2 nodes, so 3.
	 */
	private int childCountAvg;

	private File reportDir;
	private String parentDn;
	/**
	 * The encoded root DN, used as the prefix of the report and XML file names.
	 */
	private String parentDnFileName;
	/**
	 * Accumulates errors from every handleChildrenRetrievalErrors call; the report counts each one
	 * as a failed node.
	 */
	private ArrayList<SearchResultError> searchResultErrors = new ArrayList<SearchResultError>();

	private int successfulOrgNodeCount;
	private int successfulPersonNodeCount;
	private int successfulGroupNodeCount;
	private int orgNodesWithChildrenCount;
	private int orgNodePersonsWithChildrenCount;
	private int orgNodeGroupsWithChildrenCount;
	private int orgNodesWithoutChildrenCount;
	private OrgNode rootNode = null;
	private boolean generateXml;
	/**
	 * contains() scans this list, so the duplicate check for each node takes time linear in the
	 * ids seen so far.
	 */
	private ArrayList<String> uniqueOrgNodeIds = new ArrayList<String>();
	/**
	 * Every repeat is appended, so an id seen three times appears here twice.
	 */
	private ArrayList<String> dupeOrgNodeIds = new ArrayList<String>();
	private ArrayList<OrgNodeRecord> orgNodesExceedingChildCountThreshold = new ArrayList<OrgNodeRecord>();
	/**
	 * The cached walker; dispose clears it, so the next walk asks the factory again.
	 */
	private OrgTreeWalker otw;

	/**
	 * Set while a walk runs and cleared by dispose; initOrgTreeWalk refuses to start while it is
	 * set.
	 */
	private boolean treeWalkInProgress;

	public OrgTreeValidator( File reportDir, String parentDn )
	{
		this.reportDir = reportDir;
		this.parentDn = parentDn;
	}

	/**
	 * Returns null when the factory yields no provider or the provider is not a walker;
	 * walkOrgTree then silently does nothing.
	 */
	private OrgTreeWalker getOrgTreeWalker() throws OrgTreeException
	{
		if ( null == otw )
		{
			OrgTreeProvider otp = OrgTreeProviderFactory.createOrgTreeProvider();
		
			if ( null != otp )
			{
				if ( otp instanceof OrgTreeWalker )
				{
					otw = ( OrgTreeWalker ) otp;
				}
				else
				{
					logger.warning( MessageFormat.format
					( 
						"OrgTreeProvider {0} is not an OrgTreeWalker",
						otp.getClass().getName()
					) );
				}
			}
			else
			{
				logger.warning( "No OrgTreeProvider found" );
			}
		}
		return otw;
	}

	/**
	 * Rejects overlapping walks and blank DNs, then resets the start time and the three success
	 * counters and makes sure the report directory exists.
	 */
	private synchronized void initOrgTreeWalk() throws IOException
	{
		if ( treeWalkInProgress )
			throw new IllegalStateException( "Existing org tree walk in progress" );

		if ( null == parentDn || parentDn.trim().length() == 0 )
			throw new IllegalStateException( "rootDn property is required to walk the orgtree" );

		logger.info( "Preparing org tree walk for " + parentDn );

		startTime = System.currentTimeMillis();

		parentDnFileName = EncoderDecoder.encodeUnd( parentDn );
		successfulOrgNodeCount = 0;
		successfulPersonNodeCount = 0;
		successfulGroupNodeCount = 0;

		if ( !reportDir.exists() ) reportDir.mkdirs();

		logger.info
		(
			"Begin orgtree walk [" + parentDn + "]"
		);
	}

	public synchronized void validateOrgTree() throws Exception
	{
		// The mode flag is read by handleOrgNode to decide whether to link children, and by
		// generateOrgTreeSummary to decide whether to write XML.
		generateXml = false;
		walkOrgTree();
	}

	public synchronized void writeOrgTreeXml() throws Exception
	{
		generateXml = true;
		walkOrgTree();
	}

	private synchronized void walkOrgTree() throws Exception
	{
		OrgTreeWalker otw = getOrgTreeWalker();
		
		if ( null != otw )
		{
			// init runs before the flag is set, so if init throws, the flag keeps its old value.
			initOrgTreeWalk();
			
			try
			{
				treeWalkInProgress = true;

				// The contact id handed to the walker defaults to this class's name.
				String contactId = OrgTreeProps.getProperty( "orgTreeWalkerContactId", OrgTreeValidator.class.getName() );

				// The walker gets a fresh list; this method does not read it afterwards.
				ArrayList errors = new ArrayList();

				otw.walkOrgTree( contactId, parentDn, this, errors );
			}
			catch ( Throwable e )
			{
				long endTime = System.currentTimeMillis();
	
				long duration = ( endTime - startTime );
	
				String durationString = getDurationString( duration );
	
				logger.log
				( 
					Level.WARNING, 
					"Aborted org tree walk after " + durationString, 
					e 
				);

				// The report prints the root's id and name, so a partial summary is written only
				// once a root has arrived.
				if ( null != rootNode )
					generateOrgTreeSummary( endTime, durationString );

				// On this path dispose is called here; on a normal finish it comes from
				// handleOrgTreeWalkComplete.
				dispose();

				throw new OrgTreeException( "Unexpected runtime exception during org tree walk", e );
			}
		}
	}

	public void handleRootNode( OrgNode node )
	{
		// The root is kept in both modes: the report names it. Its children are attached only
		// when writing XML.
		rootNode = node;
	}

	/**
	 * Handles one visited node: counts it, records duplicate ids, tracks depth, memory and child
	 * statistics, enforces the node limit, and in XML mode links its children.
	 */
	public void handleOrgNode( OrgNode node, List<OrgNode> children, int depth )
	{
		incrementOrgNodeCounter( node, depth );

		if ( uniqueOrgNodeIds.contains( node.getId() ) )
		{
			dupeOrgNodeIds.add( node.getId() );
		}
		else
		{
			uniqueOrgNodeIds.add( node.getId() );
		}

		// Records the deepest level passed in by the walker.
		if ( depth > treeDepth ) 
			treeDepth = depth;

		checkMemoryUsage();

		if ( logger.isLoggable( Level.FINE ) && OrgTreeProps.getPropertyAsBoolean( "logMemoryUsage", false ) )
		{
			int logInterval = OrgTreeProps.getPropertyAsInt( "memoryUsageLogInterval", 10 );

			// Counts unique ids, so with the default interval of 10 a log line is written at 10,
			// 20, 30 distinct nodes.
			if ( uniqueOrgNodeIds.size() % logInterval == 0 )
				logMemoryUsage();
		}

		// A value of 0 or below disables the limit; the count already includes this node, so a
		// maximum of 100 throws on the 101st node.
		int maxNodes = OrgTreeProps.getPropertyAsInt( "maxOrgTreeValidationNodes", -1 );

		if ( maxNodes > 0 && successfulOrgNodeCount > maxNodes )
			throw new RuntimeException
			(
				MessageFormat.format
				(
					"Exceeded max org tree nodes to validate {0}", 
					maxNodes
				)
			);

		int childCount = children.size();

		if ( childCount > 0 )
		{
			orgNodesWithChildrenCount++;

			childCountTotal += childCount;

			// Recomputed with integer division on every node that has children.
			childCountAvg = childCountTotal / orgNodesWithChildrenCount;

			// Type 1 counts as a group and 2 as a person here, while incrementOrgNodeCounter
			// counts every type other than 1 as a person.
			if ( 1 == node.getType() )
			{
				orgNodeGroupsWithChildrenCount++;
			}
			else if ( 2 == node.getType() )
			{
				orgNodePersonsWithChildrenCount++;
			}

			// Only the XML output needs the tree held in memory; in validation mode nodes stay
			// unlinked.
			if ( generateXml )
				node.addChildren( children );

			if ( childCount > childCountPeak )
				childCountPeak = childCount;

			int childCountThresholdMax = OrgTreeProps.getPropertyAsInt( "childCountRecordingThreshold", -1 );

			// -1 disables recording and 0 records every node with children, but the report prints
			// this section only when the threshold is above 0.
			if ( childCountThresholdMax > -1 && childCount > childCountThresholdMax )
			{
				OrgNodeRecord orgNodeInfo = new OrgNodeRecord();
				orgNodeInfo.id = node.getId();
				orgNodeInfo.name = node.getName();
				orgNodeInfo.childCount = childCount;
				orgNodesExceedingChildCountThreshold.add( orgNodeInfo );
			}
		}
		else
		{
			orgNodesWithoutChildrenCount++;
		}
	}

	/**
	 * Adds to the total and to either the group count (type 1) or the person count (any other
	 * type); per-node logging happens only at FINE.
	 */
	private void incrementOrgNodeCounter( OrgNode node, int depth )
	{
		successfulOrgNodeCount++;

		if ( logger.isLoggable( Level.FINE ) )
		{
			logger.fine
			(
				MessageFormat.format
				(
					"Processing node [{0}] [level {1}] {2}",
					successfulOrgNodeCount,
					depth,
					node
				)
			);
		}

		if ( 1 == node.getType() )
		{
			successfulGroupNodeCount++;
		}
		else
		{
			successfulPersonNodeCount++;
		}
	}

	public void handleChildrenRetrievalErrors( OrgNode parentOrgNode, List<SearchResultError> errors )
	{
		// The errors are copied before the caller's list is cleared below, so the totals keep
		// them.
		this.searchResultErrors.addAll( errors );

		if ( logger.isLoggable( Level.INFO ) )
		{
			StringBuilder sb = new StringBuilder();
			sb.append( "Got " + errors.size() + " child retrieval errors for parentNode " + parentOrgNode );
			sb.append( lineSeparator );
			sb.append( "Total search result error count is now [" + searchResultErrors.size() + "]" );
			logger.info( sb.toString() );
		}

		errors.clear();
		
		int maxErrors = OrgTreeProps.getPropertyAsInt( "maxOrgTreeValidationErrors", -1 );

		// -1 disables the check; 0 aborts the walk on the first error.
		if ( maxErrors > -1 && searchResultErrors.size() > maxErrors )
			throw new RuntimeException
			(
				MessageFormat.format
				(
					"Exceeded allowed number of org tree validation errors {0}", 
					maxErrors
				)
			);
	}

	/**
	 * Ends a walk that ran to completion: logs the elapsed time, writes the report and optional
	 * XML, then releases the in-progress flag and the walker.
	 */
	public void handleOrgTreeWalkComplete()
	{
		long endTime = System.currentTimeMillis();

		long duration = ( endTime - startTime );

		String durationString = getDurationString( duration );

		logger.info( "End org tree walk" );
		logger.info( "Time [" + durationString + "]" );

		generateOrgTreeSummary( endTime, durationString );

		dispose();
	}

	private void dispose()
	{
		treeWalkInProgress = false;
		otw = null;
	}

	private void generateOrgTreeSummary( long endTime, String durationString )
	{
		generateOrgTreeReport( endTime, durationString );

		// The report is always written; XML needs both XML mode and a root.
		if ( generateXml && null != rootNode )
			generateOrgTreeXml();
	}

	private void generateOrgTreeXml()
	{
		// This local start time only times the XML writing; the file name uses the field, which
		// matches the report's suffix.
		long startTime = System.currentTimeMillis();

		try
		{
			File xmlFile = new File( reportDir, parentDnFileName + "_" + this.startTime + ".xml" );
			logger.info( "Creating new org tree XML " + xmlFile.getAbsolutePath() );

			BufferedOutputStream xmlOut = new BufferedOutputStream( new FileOutputStream( xmlFile ) );

			// Indentation width comes from a property and defaults to 1 space.
			int indentSpaces = OrgTreeProps.getPropertyAsInt( "xmlIndentSpaces", 1 );

			new XmlOrgTreeWriter().writeOrgTreeXml( rootNode, indentSpaces, xmlOut );

			long endTime = System.currentTimeMillis();

			String duration = getDurationString( endTime - startTime );

			logger.info( "Finished writing org tree XML" );
			logger.info( "Time [" + duration + "]" );
		}
		catch ( Exception e )
		{
			logger.log( Level.WARNING, LogMessages.warn_exGeneratringOrgTreeXml, e );
		}
	}

	/**
	 * Samples heap in use (total minus free) once per node and keeps the highest value for the
	 * report.
	 */
	private void checkMemoryUsage()
	{
		long totalMem = Runtime.getRuntime().totalMemory();

		long freeMem = Runtime.getRuntime().freeMemory();

		long usedMem = ( totalMem - freeMem );

		if ( usedMem > peakMemUsage )
			peakMemUsage = usedMem;
	}

	private void logMemoryUsage()
	{
		long totalMem = Runtime.getRuntime().totalMemory();

		long freeMem = Runtime.getRuntime().freeMemory();

		long usedMem = ( totalMem - freeMem );

		long totalMB = ( totalMem / ONE_MB );
 
		long freeMB = ( freeMem / ONE_MB );

		long usedMB = ( usedMem / ONE_MB );

		logger.fine
		(
			MessageFormat.format
			(
				"Memory usage [{0} MB] Free [{1} MB] Total [{2} MB]",
				usedMB, freeMB, totalMB 
			)
		);
	}

	private void generateOrgTreeReport( long endTime, String durationString )
	{
		PrintWriter out = null;

		try
		{
			File reportFile = new File( reportDir, parentDnFileName + "_report_" + startTime + ".txt" );
			logger.info( "Creating new org tree report summary " + reportFile.getAbsolutePath() );
			out = new PrintWriter( new FileWriter( reportFile ) );

			out.println( SEP );
			out.println( "# Org Tree Summary [" + parentDn + "]" );
			out.println( SEP );

			out.println( "OrgTreeWalker: " + otw.getClass().getName() );
			out.println( "RootNode ID: " + rootNode.getId() );
			out.println( "RootNode Name: " + rootNode.getName() );
			Date startDate = new Date( startTime );
			out.println( "Start time: " + loggerFormat.format( startDate ) );
			Date endDate = new Date( endTime );
			out.println( "Finish time: " + loggerFormat.format( endDate ) );
			out.println( "Duration: " + durationString );
			out.println( "Memory Usage Peak: " + ( peakMemUsage / ONE_MB ) + " MB" );
			out.println( "" );
			out.println( "Item                                         Count       Percent" );
			out.println( "===============================================================================================" );

			// The denominator counts failed nodes too: 80 persons, 15 groups and 5 errors make
			// 100, so persons show 80.00%.
			long totalVisiteds = ( successfulGroupNodeCount + successfulPersonNodeCount + searchResultErrors.size() );
			printOrgTreeResults( out, "Total processed OrgNodes", totalVisiteds, 1.00d );

			double personPercent = ( (double ) successfulPersonNodeCount / totalVisiteds );
			printOrgTreeResults( out, "Total persons", successfulPersonNodeCount, personPercent );

			double groupPercent = ( (double ) successfulGroupNodeCount / totalVisiteds ) ;
			printOrgTreeResults( out, "Total groups", successfulGroupNodeCount, groupPercent );

			double errorsPercent = ( (double ) searchResultErrors.size() / totalVisiteds ) ;
			printOrgTreeResults( out, "Total failed OrgNodes", this.searchResultErrors.size(), errorsPercent );

			// Unique ids and the child-related rows below are divided by successful nodes only,
			// not by the total with errors; with zero nodes, double division yields NaN rather
			// than throwing.
			double uniquePercent = ( (double ) uniqueOrgNodeIds.size() / successfulOrgNodeCount );
			printOrgTreeResults( out, "Unique OrgNode IDs", uniqueOrgNodeIds.size(), uniquePercent );

			double dupePercent = ( (double ) dupeOrgNodeIds.size() / totalVisiteds );
			printOrgTreeResults( out, "Dupe OrgNode IDs", dupeOrgNodeIds.size(), dupePercent );

			double childrenPercent = ( (double ) orgNodesWithChildrenCount / successfulOrgNodeCount );
			printOrgTreeResults( out, "OrgNodes with children", orgNodesWithChildrenCount, childrenPercent );

			double personChildPercent = ( (double ) orgNodePersonsWithChildrenCount / successfulOrgNodeCount );
			printOrgTreeResults( out, "Persons with children", orgNodePersonsWithChildrenCount, personChildPercent );

			double groupChildPercent = ( (double ) orgNodeGroupsWithChildrenCount / successfulOrgNodeCount );
			printOrgTreeResults( out, "Groups with children", orgNodeGroupsWithChildrenCount, groupChildPercent );

			double nonChildrenPercent = ( (double ) orgNodesWithoutChildrenCount / successfulOrgNodeCount );
			printOrgTreeResults( out, "OrgNode endpoints", orgNodesWithoutChildrenCount, nonChildrenPercent );
			out.println( "" );

			// A percentage of -1 leaves the percent column blank for these plain figures.
			printOrgTreeResults( out, "Orgtree depth", treeDepth, -1.00d );

			printOrgTreeResults( out, "Child count peak", childCountPeak, -1.00d );

			printOrgTreeResults( out, "Child count avg", childCountAvg, -1.00d );

			out.println( "" );
			out.println( SEP );
			out.println( "# Org Tree Search Result Errors [" + parentDn + "]" );
			out.println( SEP );

			int errorCount = 0;

			Iterator<SearchResultError> itErr = searchResultErrors.iterator();

			while ( itErr.hasNext() )
			{
				// Error entries are numbered from 1, each followed by its reason on the next line.
				errorCount++;

				StringBuilder sb = new StringBuilder();

				SearchResultError error = itErr.next();

				String dn = error.getSearchResultDn();
				String cause = error.getErrorMessage();
				sb.append( errorCount + ". " );
				sb.append( dn );
				sb.append( lineSeparator );
				sb.append( "Reason: " );
				sb.append( cause );
				out.println( sb.toString() );
			}

			out.println( "" );
			out.println( SEP );
			out.println( "# Org Node Errors [" + parentDn + "]" );
			out.println( SEP );

			int dupeCount = 0;

			Iterator<String> itDupeIds = this.dupeOrgNodeIds.iterator();

			while ( itDupeIds.hasNext() )
			{
				dupeCount++;

				StringBuilder sb = new StringBuilder();

				String id = itDupeIds.next();
				sb.append( dupeCount + ". " );
				sb.append( id );
				sb.append( lineSeparator );
				out.println( sb.toString() );
			}

			// The threshold is read again here, and the section is printed only when it is above
			// 0.
			int childCountThreshold = OrgTreeProps.getPropertyAsInt( "childCountRecordingThreshold", -1 );

			if ( childCountThreshold > 0 )
			{
				out.println( "" );
				out.println( SEP );
				out.println( "# Org Nodes Exceeding Child Count Threshold [" + childCountThreshold + "]" );
				out.println( SEP );

				if ( orgNodesExceedingChildCountThreshold.size() > 0 )
				{
					// Sorts largest child count first; ties keep the order in which they were
					// recorded.
					Collections.sort( orgNodesExceedingChildCountThreshold, OrgNodeRecordChildCountComparator.getInstance() );

					out.println( "" );
					out.println( "OrgNode  ID                                                                            Name                                                  Child Count" );
					out.println( "================================================================================================================================================" );
					int n = 0;

					Iterator<OrgNodeRecord> itRec = orgNodesExceedingChildCountThreshold.iterator();

					while ( itRec.hasNext() )
					{
						n++;

						StringBuilder sb = new StringBuilder();

						OrgNodeRecord orgNodeInfo = itRec.next();

						// These widths line up with the column header printed above.
						fillReportBuffer( sb, n + ".", 9 );
						fillReportBuffer( sb, orgNodeInfo.id, 78 );
						fillReportBuffer( sb, orgNodeInfo.name, 54 );
						fillReportBuffer( sb, orgNodeInfo.childCount, -1 );
						out.println( sb.toString() );
					}
				}
			}
		}
		catch ( IOException e )
		{
			logger.log( Level.WARNING, "Exception generating orgtree report summary", e );
		}
		finally
		{
			// Closes the writer even after a failure; any exception from close is ignored.
			try 
			{ 
				if ( null != out ) out.close(); 
			}
			catch ( Exception e1 ) {}
		}
	}

	/**
	 * Writes one row: the label padded to 45 characters, the count to 12, then the percentage; any
	 * value of -1 or below leaves the percentage blank.
	 */
	private void printOrgTreeResults( PrintWriter out, String label, long data, double percentage )
	{
		StringBuilder sb = new StringBuilder();

		fillReportBuffer( sb, label, 45 );
		fillReportBuffer( sb, data, 12 );

		if ( percentage > -1 )
			fillReportBuffer( sb, percFormat.format( percentage ), -1 );
		else
			fillReportBuffer( sb, "", -1 );

		out.println( sb.toString() );
	}

	/**
	 * Splits the elapsed time into whole hours, minutes and seconds; 3,725,000 ms is 3725 s and 62
	 * min, giving "1 hours, 2 min, 5 sec". Anything under a second gives all zeros.
	 */
	private static String getDurationString( long durationMillis )
	{
		long seconds = TimeUnit.MILLISECONDS.toSeconds( durationMillis );

		long minutes = seconds / 60L;

		long hours = minutes / 60L;

		long remMinutes = minutes;

		if ( hours > 0L ) remMinutes = minutes - hours * 60L;

		long remSeconds = seconds;

		if ( minutes > 0L ) remSeconds = seconds - minutes * 60L;

		return String.format( "%d hours, %d min, %d sec", hours, remMinutes, remSeconds );
	}

	/**
	 * A snapshot of a node that exceeded the child-count threshold, kept for the report.
	 */
	private class OrgNodeRecord
	{
		String id;
		String name;
		int childCount;
	}

	// Orders records by child count, largest first
	private static class OrgNodeRecordChildCountComparator implements Comparator<OrgNodeRecord>
	{
		/**
		 * One shared stateless instance serves every sort.
		 */
		static OrgNodeRecordChildCountComparator comparator = new OrgNodeRecordChildCountComparator();

		static OrgNodeRecordChildCountComparator getInstance()
		{
			return comparator;
		}

		public int compare( OrgNodeRecord rec1, OrgNodeRecord rec2 )
		{
			int ret = 0;

			// Reverses natural order so larger counts sort first; equal counts return 0.
			if ( rec1.childCount > rec2.childCount ) ret = -1;
			if ( rec1.childCount < rec2.childCount ) ret = 1;

			return ret;
		}
	}

	/**
	 * Runs XML mode for one DN on a new single-thread executor that shuts itself down after its
	 * only task, so several DNs can be walked at the same time.
	 */
	private static void scheduleValidation( File reportDir, String rootDn )
	{
		final ExecutorService executor = Executors.newSingleThreadExecutor();

		executor.submit( new Runnable()
		{
			public void run()
			{
				try
				{
					new OrgTreeValidator( reportDir, rootDn ).writeOrgTreeXml();
				}
				catch ( Exception e )
				{
					// Failures in a scheduled walk only reach standard error.
					e.printStackTrace();
				}
				finally
				{
					executor.shutdown();
				}
			}
		} );
	}

	// Pads the value to the given width, or truncates it to width - 1 chars plus a space
	public static void fillReportBuffer( StringBuilder buf, Object valObj, int numFillSpaces )
	{
		// A null value is written as an empty string.
		if ( null == valObj ) valObj = "";
		
		// CR and LF become spaces, so a value cannot break a report row across lines.
		String valStr = valObj.toString().replace( '\r', ' ' ).replace( '\n', ' ' );

		if ( numFillSpaces > 0 )
		{
			// Width 5 turns "abc" into "abc" plus two spaces; a value at least as long as the
			// width is cut, so "abcde" becomes "abcd" plus a space.
			int numSpaces = ( numFillSpaces - valStr.length() );
	
			if ( numSpaces > 0 )
			{
				buf.append( valStr );
				
				for ( int i = 0; i < numSpaces; i++ )
					buf.append( ' ' );
			}
			else
			{
				for ( int i = 0; i < ( numFillSpaces - 1 ); i++ )
					buf.append( valStr.charAt( i ) );
				buf.append( ' ' );
			}
		}
		else
		{
			// A width of 0 or below appends the value unpadded, as for the last column of a row.
			buf.append( valStr );
		}
	}

	/**
	 * Runs the validator in XML mode for every root DN from the properties, with reports going
	 * under an orgtree-validator folder.
	 */
	public static void main( String[] args )
	{
		try
		{
			LogMgr.getInstance().setupLogging();
	
			String topDir = OrgTreeProps.getProperty( "workspace" );
	
			// Without a workspace property, the folder is placed under the process's working
			// directory.
			if ( null == topDir )
				topDir = System.getProperty( "user.dir" );
	
			String validatorDir = topDir + File.separator + "orgtree-validator";
			
			// By default the DNs are walked one after another on this thread.
			boolean sequential = OrgTreeProps.getPropertyAsBoolean( "validateSequentially", true );

			File reportDir = new File( validatorDir );

			List<String> rootDns = OrgTreeProps.getRootDns();

			if ( rootDns.size() > 0 )
			{
				Iterator<String> it = rootDns.iterator();
	
				while ( it.hasNext() )
				{
					String rootDn = it.next();
		
					if ( !sequential )
					{
						// In parallel mode each DN gets its own executor and validator instance,
						// so walks do not share state.
						scheduleValidation( reportDir, rootDn );
					}
					else
					{
						new OrgTreeValidator( reportDir, rootDn ).writeOrgTreeXml();
					}
				}
			}
			else
			{
				logger.warning
				( 
					"No rootDn specified in " + StandaloneOrgTreePropertyProvider.getOrgTreePropertiesFile() 
				);
			}
		}
		catch ( Throwable t )
		{
			t.printStackTrace();
		}
	}
}
