/*
 * Round-trips the reply envelopes through their serialized form: FindMeJson with a value, an error
 * code and an exception, FindMeGrid paging, and JSONBeans with its type tags. JSON texts are
 * compared after parsing, so key order does not matter to the assertions.
 */
package com.zw.common.result;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zw.common.json.JSONBeans;
import com.zw.common.json.JSONString;
import com.zw.common.rpc.ErrorConst;
import com.zw.common.rpc.RemoteServiceException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The reply envelopes as a server writes them and a client reads them. */
class EnvelopeTest {

	@Test
	void envelopesRoundTrip() {
		FindMeJson ok = FindMeJson.parse(new FindMeJson(Arrays.asList(1, 2)).serializable());
		assertEquals(FindMeJson.SUCCESS_CODE, ok.getCode());
		// The integers written as a list come back as Long values when read through a List<Long>
		// TypeReference.
		assertEquals(Arrays.asList(1L, 2L), ok.getValue(new TypeReference<List<Long>>() {}));
		assertEquals(JSON.parseObject("{\"rcode\":\"200000\",\"rdesc\":\"参数错误\",\"udesc\":\"check a\"}"),
				JSON.parseObject(new FindMeJson("200000", "参数错误", "check a").toString()));
		// An exception envelope carries the exception's string form, class name then message, as
		// its content.
		assertTrue(FindMeJson.parse(new FindMeJson(new IllegalStateException("boom")).toString()).getContent().toString()
				.startsWith("java.lang.IllegalStateException: boom"));

		// An error constant throws a RemoteServiceException whose message is the matching
		// FindMeConst text.
		RemoteServiceException e = assertThrows(RemoteServiceException.class, ErrorConst.C_EMPTY::error);
		assertEquals(FindMeConst._EMPTY, e.getMessage());

		// 25 rows at 10 per page give a totalPage of 3, the partial last page counted; only the
		// given rows are written.
		assertEquals(JSON.parseObject("{\"rows\":[\"a\"],\"total\":25,\"totalPage\":3}"),
				JSON.parseObject(JSON.toJSONString(new FindMeGrid<>(25, 10, Arrays.asList("a")))));
		// Without a page size the total is the list size and everything fits on one page.
		assertEquals(JSON.parseObject("{\"rows\":[\"a\",\"b\",\"c\"],\"total\":3,\"totalPage\":1}"),
				JSON.parseObject(JSON.toJSONString(new FindMeGrid<>(Arrays.asList("a", "b", "c")))));
		assertEquals(0, new FindMeGrid<>(List.of()).getSize());

		byte[] bytes = new JSONBeans(JSONBeans.SUCCESS, Arrays.asList("x")).serializable();
		// The serialized bytes carry a @type key, and parse rebuilds the list from them without
		// being given a target type.
		assertTrue(new String(bytes, StandardCharsets.UTF_8).contains("\"@type\""));
		assertEquals(Arrays.asList("x"), JSONBeans.parse(bytes).getValue());
		assertEquals("操作失败", JSONBeans.parse(JSONString.REPONSE_FAILURE).getError());
	}
}
