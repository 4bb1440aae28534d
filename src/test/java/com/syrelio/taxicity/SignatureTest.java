/*
 * Request signatures are the MD5 of the query plus md5_code, written as hex. The expected value
 * for this query has leading zeros and is checked in both request classes. A request signed with
 * another code is then refused by the server, which shows the error toast and leaves the bonus
 * screen unopened.
 */
package com.syrelio.taxicity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class SignatureTest extends AppTest {

	@Test
	public void signatureKeepsLeadingZerosAndAWrongCodeIsRefused() {
		// MD5 of query + code starts with two zero digits: still 32 hex digits, in both request paths.
		String query = "telefon=79000000031";
		assertEquals("004acb28b530aa4807588eb2c18c206b", RequestTask.getMd5Hash(query + MainActivity.md5_code));
		assertEquals("004acb28b530aa4807588eb2c18c206b", RequestTask_Post.getMd5Hash(query + MainActivity.md5_code));

		launchRegistered();
		String code = MainActivity.md5_code;
		// md5_code is static, so it is restored in finally to keep later tests signing with the
		// right code.
		MainActivity.md5_code = "ANOTHER_CODE";
		try {
			RequestTask.sendGet_2("get_bonus_info?", query, "bonus_info", false);
			awaitToast("Произошла ошибка запроса, попробуйте снова!");
			// open() fails with an AssertionError when the screen was not started, which confirms
			// that the refused request opened nothing.
			assertThrows(AssertionError.class, () -> open(bonus_activity.class));
		} finally {
			MainActivity.md5_code = code;
		}
	}
}
