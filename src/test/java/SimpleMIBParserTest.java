/*
 * Checks that SimpleMIBParser turns MIB text into named OID paths below the enterprise node,
 * falling back to numbers where no node is defined, and that failed loads return false. The MIB
 * puts acme at enterprises 17491, with products, audio-and-video and volume each one level below
 * the one before, and the expected paths show the names turned into display form such as
 * "Products" and "Audio & Video".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SimpleMIBParserTest {

	static final String MIB = "TEST-MIB DEFINITIONS ::= BEGIN\n"
			+ "IMPORTS enterprises FROM RFC1155-SMI;\n"
			+ "-- the enterprise node and three levels below it\n"
			+ "acme OBJECT IDENTIFIER ::= { enterprises 17491 }\n"
			+ "products OBJECT IDENTIFIER ::= { acme 1 }\n"
			+ "audio-and-video OBJECT IDENTIFIER ::= { products 2 }\n"
			+ "volume OBJECT-TYPE\n"
			+ "\tSYNTAX INTEGER\n"
			+ "\t::= { audio-and-video 3 }\n"
			+ "END\n";

	@Test
	public void namesOidPaths() {
		SimpleMIBParser parser = new SimpleMIBParser();
		assertTrue(parser.addFileData(new ByteArrayInputStream(MIB.getBytes())));
		// The path starts below acme: 1 is products, 2 audio-and-video and 3 volume.
		assertEquals("acme.Products.Audio & Video.Volume", parser.getPath(new int[] { 1, 2, 3 }));
		// No node 9 is defined under products, so from there on each number is printed as it is.
		assertEquals("acme.Products.9.4", parser.getPath(new int[] { 1, 9, 4 }));
		assertEquals("acme.Products.Audio & Video.Volume.5", parser.getPath(new int[] { 1, 2, 3, 5 }));
		// The full path is acme.Products.Audio & Video.Volume.0; with 2 the first two names are
		// dropped, and the test expects no trailing 0.
		assertEquals("Audio & Video.Volume", parser.getPath(new int[] { 1, 2, 3, 0 }, 2));
		assertEquals("7", parser.getPath(new int[] { 1, 7, 0 }, 2));
	}

	@Test
	public void nodesBeforeOrWithoutTheEnterpriseNode() {
		SimpleMIBParser parser = new SimpleMIBParser();
		String internet = "internet OBJECT IDENTIFIER ::= { iso 1 }\n";
		// A definition before the enterprise line leaves the paths unchanged.
		assertTrue(parser.addFileData(new ByteArrayInputStream((internet + MIB).getBytes())));
		assertEquals("acme.Products.Audio & Video.Volume", parser.getPath(new int[] { 1, 2, 3 }));
		parser = new SimpleMIBParser();
		assertTrue(parser.addFileData(new ByteArrayInputStream("products OBJECT IDENTIFIER ::= { acme 1 }\n".getBytes())));
		// Without a definition of acme, the root shows as 17491 and nothing below it is named.
		assertEquals("17491.1.2", parser.getPath(new int[] { 1, 2 }));
		assertEquals("17491.1", parser.getPath(new int[] { 1, 0 }, 0));
	}

	@Test
	public void failedLoadsReturnFalse() throws Exception {
		File file = File.createTempFile("test", ".mib");
		file.deleteOnExit();
		// A line that is no definition makes the load of the path fail.
		Files.write(file.toPath(), "acme OBJECT IDENTIFIER ::= { enterprises 17491 }\nfoo bar\n".getBytes());
		assertFalse(new SimpleMIBParser().addFileData(file.getPath()));
		// A non-numeric component in the braces fails a load from a File.
		Files.write(file.toPath(), "acme OBJECT IDENTIFIER ::= { enterprises one }\n".getBytes());
		assertFalse(new SimpleMIBParser().addFileData(file));
		assertFalse(new SimpleMIBParser().addFileData(file.getPath() + ".missing"));
	}
}
