/*
 * Defines a stand-alone adapter that requires an "in" parameter and reports "<in>.log" as its
 * "log" output, plus a web adapter with empty methods. The test first checks that validation
 * rejects a map without "in". It then calls initialize before launch so the adapter holds the
 * input map, the caller's output map and the listener. Finally it checks the output, the exit
 * code, and which adapter kind can be terminated.
 */
package com.ibm.esupport.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** A tool plug-in's adapters: stand-alone tools can be stopped, web tools cannot; outputs reach the caller's map. */
class AdapterTest {

	static class StandAlone extends AbstractStandAloneToolAdapter {
		public void launch() {
			// With in = "trace" this stores "trace.log" under "log", which the test reads back
			// from the caller's map.
			outputArtifacts.put("log", inputParameters.get("in") + ".log");
			statusListener.toolFinished(0);
		}
		public void terminate() {
		}
		public void validateInputParameters(HashMap parameters) throws ParameterValidationException {
			if (!parameters.containsKey("in")) {
				throw new ParameterValidationException("in", "required");
			}
		}
	}

	static class Web extends AbstractWebBasedToolAdapter {
		public void launch() {
		}
		public void validateInputParameters(HashMap parameters) {
		}
	}

	@Test
	void standAloneToolRunsWithItsParametersAndWebToolCannotBeTerminated() throws Exception {
		StandAlone tool = new StandAlone();
		// The empty map lacks "in", so validation throws, and the exception's name must be "in".
		ParameterValidationException e = assertThrows(ParameterValidationException.class,
				() -> tool.validateInputParameters(new HashMap()));
		assertEquals("in", e.getName());

		HashMap in = new HashMap();
		in.put("in", "trace");
		HashMap out = new HashMap();
		// One-element array so the anonymous listener can write the exit code; -1 remaining would
		// show toolFinished never ran.
		int[] exit = { -1 };
		tool.setStatusListener(new IToolAdapterStatusListener() {
			public void toolStarted() {}
			public void toolFinished(int exitCode) { exit[0] = exitCode; }
			public void toolFailure(Throwable error) {}
			public void toolReadyToStart() {}
			public void toolsOutputStreamBytes(byte[] buf) {}
			public void toolsErrorStreamBytes(byte[] buf) {}
			public void toolId(String id) {}
		});
		tool.initialize(in, out);
		tool.launch();
		assertEquals("trace.log", out.get("log"));
		// assertSame requires the adapter to expose the caller's map itself.
		assertSame(out, tool.getOutputArtifacts());
		assertEquals(0, exit[0]);
		assertTrue(tool.canBeTerminated());
		assertFalse(new Web().canBeTerminated());
	}
}
