/*
 * Tests the layer under the screens directly, with no activity involved. It covers SdLogic_
 * unpacking Base64 zip data into files and SdCache_ records, and the cache keeping records per
 * user. It also covers Java serialization of CheckNetcaseVO, the XML parser for a writ zip answer,
 * and TimeUtils formatting and parsing. Each test runs as user u1 unless it switches LoginCache_
 * itself.
 */
package com.zennotec.susong51.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zennotec.susong51.mobile.cache.LoginCache_;
import com.zennotec.susong51.mobile.cache.SdCache_;
import com.zennotec.susong51.mobile.logic.SdLogic_;
import com.zennotec.susong51.mobile.pojo.CheckNetcaseVO;
import com.zennotec.susong51.mobile.pojo.Sd;
import com.zennotec.susong51.mobile.pojo.SdWrit;
import com.zennotec.susong51.mobile.utils.TimeUtils;
import com.zennotec.susong51.mobile.xml.XMLHelper_;
import com.zennotec.susong51.mobile.xml.entity.WritZipResponse;
import com.zennotec.susong51.mobile.xml.handler.XMLWritZipHandler_;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The layer below the screens: logic through DBHelper into the caches, zips, and XML answers. */
public class DataLayerTest extends AppTest {

	@Before
	public void setUser() {
		// Set before each test because the cached records are kept per user id, as the per-user
		// test below shows.
		LoginCache_.getInstance_(context).setUserId("u1");
	}

	/**
	 * Takes alternating entry names and texts and writes each text as UTF-8 into its own zip
	 * entry. The zip is returned as standard Base64. zipOf() with no arguments makes an empty
	 * archive, and an odd count fails with an index error on the missing text.
	 */
	static String zipOf(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
				zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	@Test
	public void signedWritIsUnpackedStoredAndReadBackFromTheCache() throws Exception {
		Sd sd = new Sd();
		sd.setName("sd-2013-1");
		sd.setAh("(2013)民初字第1号");

		// Two entries go in. Saving returns true, and the record gets status 4, the value a signed
		// writ carries on the server.
		assertTrue(SdLogic_.getInstance_(context).saveWritZip(sd, zipOf("判决书.pdf", "pdf", "通知书.doc", "doc")));

		SdCache_ cache = SdCache_.getInstance_(context);
		List<Sd> stored = cache.getSdList();
		assertEquals(1, stored.size());
		assertEquals("(2013)民初字第1号", stored.get(0).getAh());
		assertEquals(4, stored.get(0).getStatus());
		List<SdWrit> writs = cache.getWritList("sd-2013-1");
		assertEquals(2, writs.size());
		// Each stored writ path must point at a real file written from its zip entry.
		for (SdWrit writ : writs)
			assertTrue(writ.getPath(), new File(writ.getPath()).isFile());
	}

	@Test
	public void writZipOutsideTheUsersFolderOrEmptyIsRefused() throws Exception {
		Sd outside = new Sd();
		outside.setName("../elsewhere");
		// A name that climbs out of the user's folder is refused, as is an archive with no
		// entries, and neither leaves a cache record.
		assertFalse(SdLogic_.getInstance_(context).saveWritZip(outside, zipOf("a.pdf", "x")));
		Sd empty = new Sd();
		empty.setName("sd-empty");
		assertFalse(SdLogic_.getInstance_(context).saveWritZip(empty, zipOf()));
		assertTrue(SdCache_.getInstance_(context).getSdList().isEmpty());
	}

	@Test
	public void savingAnSdAgainLeavesAnotherUsersSdOfTheSameName() {
		SdCache_ cache = SdCache_.getInstance_(context);
		Sd sd = new Sd();
		sd.setName("sd-same");
		assertTrue(cache.save(sd, new ArrayList<SdWrit>()));
		// After switching to u2 and saving the same name twice there is one u2 record, and u1's
		// earlier record still stands.
		LoginCache_.getInstance_(context).setUserId("u2");
		assertTrue(cache.save(sd, new ArrayList<SdWrit>()));
		assertTrue(cache.save(sd, new ArrayList<SdWrit>()));
		assertEquals(1, cache.querySdList().size());
		LoginCache_.getInstance_(context).setUserId("u1");
		assertEquals(1, cache.querySdList().size());
	}

	@Test
	public void aNetFilingCaseSerializesAndHasAnEmptyDetailAfter() throws Exception {
		CheckNetcaseVO netcase = new CheckNetcaseVO();
		netcase.setId("n1");
		netcase.getDetail().hasLoaded = true;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(netcase);
		}
		CheckNetcaseVO back = (CheckNetcaseVO) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("n1", back.getId());
		// The id survives the round trip, but the detail's hasLoaded, set true before writing,
		// comes back false.
		assertFalse(back.getDetail().hasLoaded);
	}

	@Test
	public void writZipAnswerIsParsedIntoItsEntity() throws Exception {
		// The Base64 is moved to the URL-safe alphabet, '-' and '_' in place of '+' and '/', so
		// the parser has to accept that form.
		String zip = zipOf("a.pdf", "x").replace('+', '-').replace('/', '_');
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result>success</result>"
				+ "<timestamp>1380000000000</timestamp><sd><id>7</id><name>sd-7</name><ah>(2013)民初字第7号</ah></sd>"
				+ "<zipData>" + zip + "</zipData></response>";
		WritZipResponse response = (WritZipResponse) XMLHelper_.getInstance_(context).readXML(
				new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), XMLWritZipHandler_.getInstance_(context));
		assertEquals("success", response.getResult());
		assertEquals("1380000000000", response.getTimestamp());
		assertEquals("sd-7", response.getSd().getName());
		assertEquals("(2013)民初字第7号", response.getSd().getAh());
		assertNotNull(response.getZipData());
		// Zip data begins with the bytes PK, so a 'P' at index 0 shows the text was decoded into
		// the archive's bytes.
		assertEquals('P', (char) response.getZipData()[0]);
	}

	@Test
	public void timesShowTheAfternoonHourAndTextThatIsNoDateIsNoCrash() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 15);
		today.set(Calendar.MINUTE, 7);
		// Hour 15 and minute 7 of today come back as 15:07, a 24-hour time with no date.
		assertEquals("15:07", TimeUtils.lngFormatTime(today.getTimeInMillis()));
		// Text that is no date compares as true instead of throwing.
		assertTrue(TimeUtils.compareTowData("明天", "2014-01-01"));
		try {
			TimeUtils.TimeFomatLong("2014-01-01");
			fail("no time of day");
		} catch (IllegalArgumentException e) {
			// A date with no time of day fails to parse, and the ParseException comes wrapped in
			// an IllegalArgumentException.
			assertTrue(e.getCause() instanceof ParseException);
		}
	}
}
