/*
 * Starts stubs/clu/CluStandIn.java as a child process, using the java launcher of the running JVM.
 * It runs on a loopback address with a random fourth byte and the default CLU port. A daemon
 * thread appends every line of the merged stdout and stderr to output and wakes waiters. logged
 * blocks until some line contains a text or the time runs out. The constructor waits for
 * "listening on" before it returns, and close destroys the process.
 */
package pl.peldelia.om.communication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Runs stubs/clu/CluStandIn.java on a loopback address of its own and the CLU port.
 */
public class CluStandInProcess implements AutoCloseable {

	public final String address;
	private final Process process;
	private final List<String> output = new ArrayList<>();

	public CluStandInProcess(File dir, File interfaces, String... options) throws Exception {
		byte[] loopback = InetAddress.getLoopbackAddress().getAddress();
		loopback[3] = (byte) (2 + new Random().nextInt(250));
		address = InetAddress.getByAddress(loopback).getHostAddress();
		List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/clu/CluStandIn.java", "--address", address, "--port", String.valueOf(CluConnection.DEFAULT_PORT),
				"--dir", dir.getPath(), "--interfaces", interfaces.getPath()));
		// Extra options such as --key follow the fixed arguments.
		command.addAll(Arrays.asList(options));
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				// Lines are added under the list's lock and notifyAll wakes any thread waiting in
				// logged.
				for (String line; (line = in.readLine()) != null;) {
					synchronized (output) {
						output.add(line);
						output.notifyAll();
					}
				}
			} catch (Exception e) {
				// the process ended
			}
		});
		// Daemon, so a reader still blocked on the stream does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
		// Allows up to 60 seconds for start-up. On failure the process is destroyed and the
		// collected output goes into the exception message.
		if (!logged("listening on", 60000)) {
			close();
			throw new IllegalStateException("CLU stand-in did not start: " + output);
		}
	}

	/**
	 * @return whether the stand-in printed a line containing the text within the time
	 */
	public boolean logged(String text, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		synchronized (output) {
			// Every wake rechecks all lines, and each wait lasts at most 200 ms, so the end of the
			// process is noticed even when no new line arrives.
			while (output.stream().noneMatch(line -> line.contains(text))) {
				long left = end - System.currentTimeMillis();
				// Gives up when the time is spent, or when the process has died without printing
				// the text.
				if (left <= 0 || !process.isAlive() && output.stream().noneMatch(line -> line.contains(text))) {
					return false;
				}
				output.wait(Math.min(left, 200));
			}
		}
		return true;
	}

	@Override
	public void close() {
		process.destroy();
	}
}
