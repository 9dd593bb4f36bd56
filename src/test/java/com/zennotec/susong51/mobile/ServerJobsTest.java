package com.zennotec.susong51.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.zennotec.susong51.mobile.cache.LoginCache_;
import com.zennotec.susong51.mobile.cache.SdCache_;
import com.zennotec.susong51.mobile.logic.SdLogic_;
import com.zennotec.susong51.mobile.pojo.SdWrit;
import com.zennotec.susong51.mobile.utils.NetUtils_;
import com.zennotec.susong51.mobile.xml.entity.SdSuccessResponse;
import com.zennotec.susong51.mobile.xml.entity.WritZipResponse;


import org.junit.Test;

import java.io.File;
import java.util.List;

/** The app's own network classes against the server replacement. */
public class ServerJobsTest extends AppTest {

	@Test
	public void loginWithQueryCodeOpensASessionAndAWrongCodeGetsTheServersMessage() {
		NetUtils_ netUtils = NetUtils_.getInstance_(context);
		assertEquals("证件号码或查询码错误", netUtils.login("110101198001010011", "000000", true));
		assertTrue(!LoginCache_.getInstance_(context).isLogin());

		assertNull(netUtils.login("110101198001010011", "2014-0001-0001-0001", true));
		assertTrue(LoginCache_.getInstance_(context).isLogin());
		assertEquals("u1", LoginCache_.getInstance_(context).getUserId());
		assertTrue(netUtils.getSid() != null);
	}

	@Test
	public void signingAWritUnpacksItsFilesAndRecordsTheReceipt() throws Exception {
		LoginCache_.getInstance_(context).setUserId("u1");
		SdLogic_ sdLogic = SdLogic_.getInstance_(context);

		WritZipResponse wrong = sdLogic.downloadWritZip("110101198001010011", "aaaaaa");
		assertEquals("error", wrong.getResult());

		WritZipResponse response = sdLogic.downloadWritZip("110101198001010011", "x7k9p2");
		assertEquals("success", response.getResult());
		assertTrue(sdLogic.saveWritZip(response));
		List<SdWrit> writs = SdCache_.getInstance_(context).getWritList(response.getSd().getName());
		assertTrue(writs.size() > 0);
		for (SdWrit writ : writs)
			assertTrue(new File(writ.getPath()).length() > 0);

		SdSuccessResponse receipt = sdLogic.notifyServerSuccess("110101198001010011", "x7k9p2", response.getTimestamp());
		assertEquals("success", receipt.getResult());
		assertEquals(4, server.record("writs", "w2").getInt("status"));
	}
}
