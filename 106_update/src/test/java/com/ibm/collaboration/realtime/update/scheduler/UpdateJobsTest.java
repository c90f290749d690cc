/*
 * Covers the update jobs: which job families each job joins, where the optional search finds its
 * sites, how the jar verification prompt answers unsigned and corrupted entries, and how
 * uninstall.xml becomes remove operations.
 */
package com.ibm.collaboration.realtime.update.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.policy.PolicyKeys;
import com.ibm.collaboration.realtime.update.ServiceListener;
import com.ibm.collaboration.realtime.update.model.RemoveFeatureOp;
import com.ibm.collaboration.realtime.update.util.JarVerificationService;

import java.io.StringReader;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.update.core.IVerificationListener;
import org.eclipse.update.core.IVerificationResult;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.xml.sax.InputSource;

class UpdateJobsTest {

	/** Update check on login: the chain's jobs are found and cancelled through their families. */
	@Test
	void updateJobsJoinTheManagerAndLoginFamilies() throws Exception {
		AdminPushUpdateJob admin = new AdminPushUpdateJob();
		AutomaticUpdateJob login = new AutomaticUpdateJob("SametimeGetAdminFeatures");
		// A delay of 600000 ms (ten minutes) keeps both jobs sleeping while the assertions run.
		admin.schedule(600000);
		login.schedule(600000);
		try {
			// Only the admin job joins the manager family; the plain login job does not.
			List inChain = java.util.Arrays.asList(Job.getJobManager().find(UpdateJobMgr.getInstance()));
			assertTrue(inChain.contains(admin));
			assertFalse(inChain.contains(login));
			assertEquals(Job.SLEEPING, admin.getState());
			// Cancelling the login family removes only the login job; the admin job keeps
			// sleeping.
			Job.getJobManager().cancel(ServiceListener.sametimeAutomaticUpdateFamily);
			assertEquals(Job.NONE, login.getState());
			assertEquals(Job.SLEEPING, admin.getState());
		} finally {
			// Cancelled in finally so neither job is left scheduled if an assertion fails.
			admin.cancel();
			login.cancel();
		}
		// The admin job never ran, so its proceed flag still has its initial true.
		assertTrue(admin.canNextJobProceed());
		// An empty site list returns OK without searching and leaves an empty, non-null update
		// array.
		assertTrue(login.search(Collections.EMPTY_LIST, new NullProgressMonitor()).isOK());
		assertEquals(0, login.getUpdates().length);
	}

	/** Optional features: the sites the server's policy gives (2022, kept under its policy key) are searched. */
	@Test
	void optionalUpdatesSearchThePolicySites() throws Exception {
		CommunityInternal community = mock(CommunityInternal.class);
		// The mocked community's id is the key under which the policy is cached.
		when(community.getId()).thenReturn("policy.community");
		// The policy value holds two site URLs separated by a comma.
		PolicyCache.getInstance().addPolicy("policy.community",
				new Policy(PolicyKeys.CONNECT_OPTIONAL_UPDATE_URLS, "file:/tmp/one/,file:/tmp/two/", (byte) 1));
		try (MockedStatic<CommunityUtil> util = mockStatic(CommunityUtil.class)) {
			// The static mock makes getDefaultCommunity return the mocked community only inside
			// this try block.
			util.when(CommunityUtil::getDefaultCommunity).thenReturn(community);
			// Both sites come back as URLs, in the order the policy lists them.
			assertEquals(java.util.Arrays.asList(new URL("file:/tmp/one/"), new URL("file:/tmp/two/")),
					new OptionalUpdateSearchJob("OptionalUpdateToolsMenuSearch", false).getSiteUrls());
		}
	}

	/** Update check on login: an unsigned feature's jar is installed, a corrupted one is refused. */
	@Test
	void unsignedJarsInstallAndCorruptedOnesAbort() {
		JarVerificationService service = new JarVerificationService(null);
		IVerificationResult unsigned = mock(IVerificationResult.class);
		when(unsigned.getVerificationCode()).thenReturn(IVerificationResult.TYPE_ENTRY_NOT_SIGNED);
		IVerificationResult corrupted = mock(IVerificationResult.class);
		when(corrupted.getVerificationCode()).thenReturn(IVerificationResult.TYPE_ENTRY_CORRUPTED);
		// Any answer at or above CHOICE_INSTALL_TRUST_ONCE lets the unsigned entry install.
		assertTrue(service.prompt(unsigned) >= IVerificationListener.CHOICE_INSTALL_TRUST_ONCE);
		assertEquals(IVerificationListener.CHOICE_ABORT, service.prompt(corrupted));
	}

	/** Feature removal: uninstall.xml gives one remove operation per feature element. */
	@Test
	void uninstallListIsRead() throws Exception {
		RemoveFeatureParser parser = new RemoveFeatureParser();
		// The first feature sets match and force; the second sets only disable.
		parser.parse(new InputSource(new StringReader("<uninstall>"
				+ "<feature id=\"a.b\" version=\"1.0.0\" match=\"compatible\" force=\"true\"/>"
				+ "<feature id=\"c.d\" version=\"2.0.0\" disable=\"true\"/></uninstall>")));
		List ops = parser.getRemoveFeatureOps();
		assertEquals(2, ops.size());
		RemoveFeatureOp first = (RemoveFeatureOp) ops.get(0);
		RemoveFeatureOp second = (RemoveFeatureOp) ops.get(1);
		assertEquals("a.b", first.getFeatureId());
		assertEquals(RemoveFeatureOp.RULE_COMPATIBLE, first.getMatchType());
		assertTrue(first.force());
		assertFalse(first.disableOnly());
		// Without a match attribute the second op keeps the default rule RULE_PERFECT.
		assertEquals(RemoveFeatureOp.RULE_PERFECT, second.getMatchType());
		assertTrue(second.disableOnly());
	}
}
