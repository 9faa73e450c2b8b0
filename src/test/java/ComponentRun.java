import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.function.Executable;

/**
 * Test helper: runs a component's main against a socket opened on 127.0.0.1:7999 in place of the
 * SIS server, and reads its registration. Closing it ends the component's message loop.
 */
class ComponentRun implements AutoCloseable {

	/**
	 * Fixed port, so only one run can be open at a time.
	 */
	ServerSocket server = new ServerSocket(7999, 50, InetAddress.getByName("127.0.0.1"));
	Socket component;
	MsgDecoder in;

	ComponentRun(String name, Executable main) throws Exception {

		Thread t = new Thread(() -> {
			try {
				main.execute();
			} catch (Throwable e) {
			}
		});
		// Daemon, so a component loop that never returns does not keep the test JVM running.
		t.setDaemon(true);
		t.start();
		component = server.accept();
		in = new MsgDecoder(component.getInputStream());
		KeyValueList register = in.getMsg();
		assertEquals("23", register.getValue("MsgID"));
		assertEquals(name, register.getValue("Name"));
	}

	@Override
	public void close() throws Exception {

		component.close();
		server.close();
	}

}
