/*
 * Runs the generateStreamingTCM Ant task on copies of extension.xml and app-extension.xml in a
 * temporary folder, then inspects what it writes under temp. The generated extension must keep the
 * tcm feature and add a streamingtcm feature with its own peer class. That feature drops one build
 * option but keeps enableReestimate. The app extension must gain a node for streamingtcm while
 * still holding a single Constructors block.
 */
package com.obvezo.timeseries.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class GenerateStreamingTCMTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void antTaskWritesTheStreamingFeatureBesideTheTcmFeature() throws Exception {
		File dir = folder.getRoot();
		// The task is pointed only at this folder, so both template resources are copied into it
		// first.
		for (String name : new String[] { "extension.xml", "app-extension.xml" })
			try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
				Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		// The generated files are read back from temp, which the test creates before the task
		// runs.
		new File(dir, "temp").mkdir();
		Project project = new Project();
		project.init();
		project.addTaskDefinition("generateStreamingTCM", GenerateStreamingTCM.class);
		GenerateStreamingTCM task = (GenerateStreamingTCM) project.createTask("generateStreamingTCM");
		task.setTemplateFilePath(dir.getPath() + "/");
		task.execute();

		String extension = new String(Files.readAllBytes(new File(dir, "temp/extension.xml").toPath()), "UTF-8");
		Element streaming = null;
		org.w3c.dom.NodeList features = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(dir, "temp/extension.xml")).getElementsByTagName("Feature");
		// If several Feature elements have the id streamingtcm, the last one is kept. If none
		// does, streaming stays null.
		for (int i = 0; i < features.getLength(); i++)
			if (((Element) features.item(i)).getAttribute("id").equals("streamingtcm"))
				streaming = (Element) features.item(i);
		assertEquals("com.obvezo.timeseries.tcm.peer.TCMStreamingPeer", streaming.getAttribute("peerClass"));
		assertTrue(extension.contains("id=\"tcm\""));
		assertTrue(!streamingXml(streaming).contains("build_options_series_to_display"));
		assertTrue(streamingXml(streaming).contains("enableReestimate"));

		String app = new String(Files.readAllBytes(new File(dir, "temp/app-extension.xml").toPath()), "UTF-8");
		assertTrue(app.contains("featureId=\"streamingtcm\""));
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one counts
		// occurrences. For example, "a<Constructors>b" splits into two pieces, giving one.
		assertEquals(1, app.split("modelRename", -1).length - 1); // the streaming node drops the model name setting
		assertEquals(1, app.split("<Constructors>", -1).length - 1);
	}

	/**
	 * Serialises just one DOM element with a default transformer, so the checks search that
	 * feature's XML alone rather than the whole file.
	 */
	private static String streamingXml(Element element) throws Exception {
		java.io.StringWriter out = new java.io.StringWriter();
		javax.xml.transform.TransformerFactory.newInstance().newTransformer()
				.transform(new javax.xml.transform.dom.DOMSource(element), new javax.xml.transform.stream.StreamResult(out));
		return out.toString();
	}
}
