/*
 * Exercises the agent install, rollback, uninstall and mirror code against JDK dynamic proxies or
 * a loopback CommonAgent. Each proxy answers by method name, so each test decides exactly what the
 * agent, feature or transfer service returns. The update core plug-in is started once, before all
 * tests, from a minimal bundle and context. Tests that set shared statics (system properties, the
 * remote work directory, credentials) set or clear them around their own work.
 */
package com.ibm.esupport.remoteinstall.cas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.client.update.core.UpdateCorePlugin;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.filexfer.IFileTransfer;
import com.ibm.esupport.filexfer.IFileTransferListener;
import com.ibm.esupport.filexfer.IFileTransferService;
import com.ibm.esupport.remoteinstall.FilenameFilterImpl;
import com.ibm.esupport.remoteinstall.UMVersionIdComparator;
import com.ibm.esupport.remoteinstall.cas.isa.ISAInstallToCAS;
import com.ibm.esupport.remoteinstall.cas.isa.ISARollbackFromCAS;
import com.ibm.esupport.remoteinstall.cas.isa.ISAUninstallFromCAS;
import com.ibm.esupport.remoteinstall.mirror.MirrorJob;
import com.ibm.esupport.resourcemanager.agents.AgentBean;
import com.ibm.esupport.resourcemanager.registration.RmConfig;
import com.ibm.esupport.sec.Credentials;
import com.ibm.esupport.sec.accounts.AccountsProxy;
import com.ibm.tivoli.cas.agent.CommonAgent;
import com.ibm.tivoli.cas.agent.deployer.FeatureServiceException;
import com.ibm.tivoli.cas.agent.deployer.FeatureServiceWsProvider;
import com.ibm.tivoli.cas.client.RepositoryException;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.INonPluginEntry;
import org.eclipse.update.core.IPluginEntry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

class RemoteInstallTest {

	/** The update core reads its plug-in id from its bundle: start it as the framework would. */
	@BeforeAll
	static void startUpdateCore() throws Exception {
		// The bundle proxy answers getSymbolicName with the update core id and returns null for
		// every other method.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
				(p, m, a) -> "getSymbolicName".equals(m.getName()) ? "com.ibm.esupport.update.core" : null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(Bundle.class.getClassLoader(),
				new Class[] { BundleContext.class }, (p, m, a) -> "getBundle".equals(m.getName()) ? bundle : null);
		new UpdateCorePlugin().start(context);
	}

	/** Job: list an agent's features and pick the requested ones that upgrade them. */
	@Test
	void agentFeaturesDecideUpgrades() {
		AgentBean bean = new AgentBean("guid1", "db1", "127.0.0.1", 9510, "CAS", 36, "5", 2, "en", 5);
		ISAInstallToCAS install = new ISAInstallToCAS(bean, null, null, false);
		// Every method of this proxy returns the same two entries, each written as
		// id_version:state.
		FeatureServiceWsProvider agent = (FeatureServiceWsProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { FeatureServiceWsProvider.class },
				(p, m, a) -> new String[] { "com.x.tools_1.5.0:Enabled", "com.x.base_1.0.0:Disabled" });

		ArrayList<CASUMVersionIdentifier> onAgent = install.getRemoteInstalledFeaturesList(agent);
		// Both entries count, whether Enabled or Disabled.
		assertEquals(2, onAgent.size());

		List<UMVersionIdentifier> requested = Arrays.asList(new UMVersionIdentifier("com.x.tools", "2.0.0"),
				new UMVersionIdentifier("com.x.tools", "1.0.0"), new UMVersionIdentifier("com.x.new", "1.0.0"));
		// Traced: tools 2.0.0 is newer than the 1.5.0 on the agent, so it is kept. Tools 1.0.0 is
		// older, so it is dropped. com.x.new is not on the agent, so it is no upgrade. One entry
		// remains.
		List<UMVersionIdentifier> upgrades = install.getUpgradeFeaturesList(onAgent, requested);
		assertEquals(1, upgrades.size());
		assertEquals("com.x.tools", upgrades.get(0).getId());
		assertEquals("2.0.0", upgrades.get(0).getVersion().toString());
	}

	/** Job: install a feature on an agent: stage it there, push it, have the agent install it from the staged site. */
	@Test
	void featureIsStagedPushedAndInstalledOnTheAgent(@TempDir Path dir) throws Exception {
		// The endpoint file starts empty, and the system property points the agent code at it.
		Path endpoint = Files.write(dir.resolve("endpoint.properties"), new byte[0]);
		System.setProperty(RmConfig.EP_PROPERTIES, endpoint.toString());
		CommonAgent agent = new CommonAgent(dir.resolve("agent").toFile(), endpoint.toFile(), InetAddress.getLoopbackAddress());
		// start(0) lets the agent pick a free port and returns the port it bound.
		int port = agent.start(0);
		try {
			AgentBean bean = new AgentBean(agent.getGuid(), "db1", "127.0.0.1", port, "CAS", 36, "5", 2, "en", 5);
			ISAInstallToCAS install = new ISAInstallToCAS(bean, null, null, false);
			String site = install.getandCreateISAInstallDirOnCAS("127.0.0.1", port);
			// The staging directory comes back as a file: URL, which installFeature then takes as
			// the site.
			assertTrue(site.startsWith("file:"), site);
			Path feature = Files.write(dir.resolve("com.x.tool_1.0.0.jar"), new byte[] { 1, 2, 3 });
			assertTrue(install.pushSubagentFile("127.0.0.1", port, feature.toString(), true));

			FeatureServiceWsProvider features = install.getFeatureService("127.0.0.1", port);
			features.installFeature("com.x.tool", "1.0.0", site, null);
			ArrayList<CASUMVersionIdentifier> onAgent = install.getRemoteInstalledFeaturesList(features);
			assertEquals(1, onAgent.size());
			assertEquals("com.x.tool", onAgent.get(0).getId());
			// Removing the staging directory must succeed after the install.
			assertTrue(install.deleteISAInstallDirOnCAS("127.0.0.1", port));
		} finally {
			// The agent is stopped and the property cleared even on failure, so later tests do not
			// see them.
			agent.stop();
			System.clearProperty(RmConfig.EP_PROPERTIES);
		}
	}

	/** Job: roll back on an agent; a version the agent refuses to enable goes on to be staged, not reported done. */
	@Test
	void rollbackKeepsAVersionTheAgentRefusesToEnable() {
		// enableFeature always throws, getFeaturesList reports 1.0.0 disabled and 2.0.0 enabled,
		// and every other method returns null.
		FeatureServiceWsProvider agent = (FeatureServiceWsProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { FeatureServiceWsProvider.class }, (p, m, a) -> {
					if ("enableFeature".equals(m.getName()))
						throw new FeatureServiceException("refused");
					return "getFeaturesList".equals(m.getName()) ? new String[] { "com.x.tool_1.0.0:Disabled", "com.x.tool_2.0.0:Enabled" } : null;
				});
		// The subclass injects the proxy agent and makes staging throw, so a run that gets that
		// far ends at the staging step.
		class Rollback extends ISARollbackFromCAS {
			Rollback() {
				super(new AgentBean("guid1", "db1", "127.0.0.1", 9510, "CAS", 36, "5", 2, "en", 5), null, null);
			}
			public FeatureServiceWsProvider getFeatureService(String host, int port) {
				return agent;
			}
			public String getandCreateISAInstallDirOnCAS(String host, int port) throws RepositoryException {
				throw new RepositoryException("staging reached");
			}
			/**
			 * runNow calls run with a progress monitor that ignores all reports.
			 */
			IStatus runNow() {
				return run(new NullProgressMonitor());
			}
		}
		Rollback rollback = new Rollback();
		rollback.setFeaturesList(new ArrayList<UMVersionIdentifier>(Arrays.asList(new UMVersionIdentifier("com.x.tool", "1.0.0"))));
		// Reaching the staging override means the refused enable did not end the rollback as done.
		assertEquals(-21, rollback.runNow().getCode());
	}

	/** Job: mirror a feature to a local site; a source that is no URL is refused. */
	@Test
	void mirrorRefusesBadSource() {
		// The source "not a url" cannot be parsed, so run must return an error before mirroring
		// anything.
		IStatus s = new MirrorJob("f", "1.0.0", "not a url", "/tmp/mirror", null, null).run(new NullProgressMonitor());
		assertEquals(IStatus.ERROR, s.getSeverity());
		assertEquals(-11, s.getCode());
	}

	/** A non-plugin entry is looked up by name alone: its versioned jar in the repository is found. */
	@Test
	void fileWithoutRequestedVersionIsFound(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("com.x.notes_1.0.0.jar"), new byte[0]);
		// An empty version given to the filter matches com.x.notes_1.0.0.jar by its name alone.
		assertEquals(1, dir.toFile().listFiles(new FilenameFilterImpl("com.x.notes", "")).length);
	}

	/** Ids that differ only in letter case sort the same whatever order they come in. */
	@Test
	void idsDifferingInLetterCaseSortTheSameEitherWay() {
		UMVersionIdentifier lower = new UMVersionIdentifier("com.x.a", "1.0.0");
		UMVersionIdentifier upper = new UMVersionIdentifier("com.x.A", "1.0.0");
		List<UMVersionIdentifier> one = new ArrayList<UMVersionIdentifier>(Arrays.asList(lower, upper));
		List<UMVersionIdentifier> other = new ArrayList<UMVersionIdentifier>(Arrays.asList(upper, lower));
		one.sort(new UMVersionIdComparator());
		other.sort(new UMVersionIdComparator());
		// The comparator must give a single order for com.x.a and com.x.A, whichever comes first
		// in the input.
		assertEquals(one, other);
	}

	/** An install built from a host name picks its work directory on the agent. */
	@Test
	void installByHostNameNamesItsWorkDirectory() {
		// It is cleared before and after so that no work directory set earlier decides this one or
		// leaks into the next test.
		InstallToCAS.remoteWorkDir.remove();
		InstallToCAS install = new ISAUninstallFromCAS("127.0.0.1", 9510, "agent1", null, false, false,
				new ArrayList<UMVersionIdentifier>(), null);
		// The directory must sit one level below TARGET_DIRECTORY.
		assertTrue(install.getSubAgentTargetDirectory().startsWith(InstallToCAS.TARGET_DIRECTORY + "/"));
		InstallToCAS.remoteWorkDir.remove();
	}

	/** The job manager asks every job about families of other plug-ins, which need not be strings. */
	@Test
	void mirrorJobIsNoMemberOfOtherFamilies() {
		// A family of a type other than String must not match a mirror job.
		assertFalse(new MirrorJob("f", "1.0.0", "http://127.0.0.1/site", "/tmp/mirror", null, null).belongsTo(new Object()));
	}

	/** A feature's file sent to the agent before the install starts waiting for it ends the wait. */
	@Test
	void transferDoneBeforeTheWaitEndsIt(@TempDir Path dir) throws Exception {
		// This puts the feature's jar where the local mirror location below expects features.
		Files.write(Files.createDirectory(dir.resolve("features")).resolve("com.x.tool_1.0.0.jar"), new byte[0]);
		// The credentials are keyed by db1:9510, the same name and port as the agent bean below.
		AccountsProxy.setCredentials(new Credentials("Operating System", "db1:9510", null, null, "u", "p".toCharArray(), false));
		// The feature proxy has no entries: it returns an empty plug-in entry array for
		// getPluginEntries and an empty non-plugin entry array for every other method.
		IFeature feature = (IFeature) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IFeature.class },
				(p, m, a) -> "getPluginEntries".equals(m.getName()) ? new IPluginEntry[0] : new INonPluginEntry[0]);
		IISAFeature bean = (IISAFeature) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IISAFeature.class },
				(p, m, a) -> feature);
		IFileTransfer sent = (IFileTransfer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IFileTransfer.class },
				(p, m, a) -> null);
		// The service notifies the listener passed as its fifth argument at once, before
		// returning, so completion is reported before transferFiles could start waiting.
		IFileTransferService done = (IFileTransferService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IFileTransferService.class }, (p, m, a) -> {
					((IFileTransferListener) a[4]).notify(2, 0, sent);
					return null;
				});
		InstallToCAS install = new ISAInstallToCAS(new AgentBean("guid1", "db1", "127.0.0.1", 9510, "CAS", 36, "5", 2, "en", 5), null, null, false) {
			// The override returns a fixed string and never contacts an agent.
			public String getandCreateISAInstallDirOnCAS(String host, int port) {
				return "ERROR/tmp/site";
			}
		};
		install.setLocalMirrorLocation(dir.toString());
		install.setLocalISARepository(new ISARemoteSite() {
			public IISAFeature findISAFeatureByIdAndVersion(String id, String version, IProgressMonitor monitor) {
				return bean;
			}
		});
		// assertTimeoutPreemptively runs the transfer in another thread and aborts it after 10
		// seconds, so a missed completion fails the test rather than hanging it.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> install.transferFiles(done, null,
				new ArrayList<UMVersionIdentifier>(Arrays.asList(new UMVersionIdentifier("com.x.tool", "1.0.0"))), new ArrayList<UMVersionIdentifier>()));
	}
}
