// Stand-in for the common agent services client: pushes a file to the agent's deployer listener
// as (target directory, target name, length, bytes) and reads back whether it was stored.
package com.ibm.tivoli.cas.client.agent;

import com.ibm.tivoli.cas.client.CommunicationException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DeployerClient {

	private final AgentClient agent;

	DeployerClient(AgentClient agent) {
		this.agent = agent;
	}

	public boolean pushSubAgentFile(String sourceFileName, String remoteDir, String targetFileName)
			throws CommunicationException {
		Socket socket = agent.getSocket(DeployerClient.class.getName());
		try {
			byte[] content = Files.readAllBytes(Paths.get(sourceFileName));
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeUTF(remoteDir);
			out.writeUTF(targetFileName);
			out.writeInt(content.length);
			out.write(content);
			out.flush();
			return new DataInputStream(socket.getInputStream()).readBoolean();
		} catch (IOException e) {
			throw new CommunicationException(sourceFileName, e);
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}
}
