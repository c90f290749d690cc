// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.policy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.STError;

/** The policy component: the server answers POLICY with the user's policies as id, type, value triples. */
public class PolicyComp extends STComp implements PolicyService {

	private final List<PolicyListener> listeners = new CopyOnWriteArrayList<PolicyListener>();

	public PolicyComp(STSession session) {
		super(session);
	}

	public void addPolicyListener(PolicyListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void queryAll() {
		if (!link().send("POLICY"))
			link().post(new Runnable() {
				public void run() {
					deliver(new PolicyEvent(PolicyComp.this, PolicyEvent.POLICY_QUERY_FAILED, null, STError.ST_CONNECT_RESET));
				}
			});
	}

	private void deliver(PolicyEvent event) {
		for (PolicyListener l : listeners) {
			switch (event.getId()) {
			case PolicyEvent.SERVICE_AVAILABLE:
				l.serviceAvailable(event);
				break;
			case PolicyEvent.SERVICE_UNAVAILABLE:
				l.serviceUnavailable(event);
				break;
			case PolicyEvent.POLICY_QUERIED:
				l.policyQueried(event);
				break;
			default:
				l.policyQueryFailed(event);
			}
		}
	}

	protected void loggedIn() {
		deliver(new PolicyEvent(this, PolicyEvent.SERVICE_AVAILABLE, null, STError.ST_OK));
	}

	protected void loggedOut(int reason) {
		deliver(new PolicyEvent(this, PolicyEvent.SERVICE_UNAVAILABLE, null, reason));
	}

	protected void received(String command, String[] a) {
		if (!"POLICIES".equals(command))
			return;
		PolicyValue[] values = new PolicyValue[a.length / 3];
		for (int i = 0; i < values.length; i++)
			values[i] = new PolicyValue(a[3 * i], Integer.parseInt(a[3 * i + 1]), a[3 * i + 2]);
		deliver(new PolicyEvent(this, PolicyEvent.POLICY_QUERIED, values, STError.ST_OK));
	}
}
