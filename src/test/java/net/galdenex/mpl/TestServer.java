package net.galdenex.mpl;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.yaml.snakeyaml.Yaml;

/** A fresh server folder with the built plug-in; runs the stand-in server in it and talks to its console. */
class TestServer {
	final Path data;
	private final Path dir;
	private final BlockingQueue<String> output = new LinkedBlockingQueue<>();
	private Process process;
	private Writer console;

	TestServer() throws IOException {
		// Each server gets its own temporary folder under target/servers.
		dir = Files.createTempDirectory(Files.createDirectories(Paths.get("target/servers")), "server");
		// Creating scripts also creates the plug-in folder, which data names.
		data = Files.createDirectories(dir.resolve("plugins/MplManager/scripts")).getParent();
		Files.copy(Paths.get("target/MplManager.jar"), dir.resolve("plugins/MplManager.jar"));
	}

	/** writes a file into plugins/MplManager/ */
	TestServer write(String file, String text) throws IOException {
		Files.createDirectories(data.resolve(file).getParent());
		Files.writeString(data.resolve(file), text);
		return this;
	}

	String read(String file) throws IOException {
		return Files.readString(data.resolve(file));
	}

	Map<String, Map<String, Object>> structures() throws IOException {
		return new Yaml().load(read("structures.yml"));
	}

	/** starts the server; @return its lines up to "Enabled!" */
	List<String> start() throws Exception {
		return start("Enabled!");
	}

	/** starts the server; @return its lines up to one that contains expected */
	List<String> start(String expected) throws Exception {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// --add-opens lets the plug-in reach URLClassLoader.addURL by reflection; stderr is merged
		// so exceptions arrive as lines.
		process = new ProcessBuilder(java, "--add-opens", "java.base/java.net=ALL-UNNAMED", "-jar", Paths.get("target/server.jar").toAbsolutePath().toString())
				.directory(dir.toFile()).redirectErrorStream(true).start();
		console = new OutputStreamWriter(process.getOutputStream());
		// A daemon thread drains the output into the queue, so the server never blocks on a full
		// pipe and does not keep the JVM alive.
		Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream())).lines().forEach(output::add));
		reader.setDaemon(true);
		reader.start();
		return expect(expected);
	}

	/** sends a console line and waits for a line that contains expected; @return the lines up to it */
	List<String> run(String line, String expected) throws Exception {
		console.write(line + "\n");
		console.flush();
		return expect(expected);
	}

	List<String> expect(String expected) throws InterruptedException {
		List<String> lines = new ArrayList<>();
		// Each line may take up to 10 seconds; lines up to the match are consumed, later ones stay
		// queued for the next call.
		for (String line = output.poll(10, SECONDS); line != null; line = output.poll(10, SECONDS)) {
			lines.add(line);
			if (line.contains(expected))
				return lines;
		}
		throw new AssertionError("No line with \"" + expected + "\" in " + lines);
	}

	void stop() throws Exception {
		Thread.sleep(300); // command threads save after their message; a user never stops that fast
		run("stop", "Disabled!");
		assertTrue(process.waitFor(10, SECONDS));
	}

	void kill() {
		// Null when start was never called.
		if (process != null)
			process.destroyForcibly();
	}
}
