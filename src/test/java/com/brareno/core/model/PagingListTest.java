/*
 * Builds member pages from JSON and checks how PagingList derives the next page. The next page
 * starts right after this page's items and keeps its size. There is none once the total is
 * reached, when a page is empty, or when the JSON has no fields.
 */
package com.brareno.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PagingListTest {
	/**
	 * Member ids run from start upward, so page(20, 20, 45) holds ids 20 to 39.
	 */
	private static PagingList<BasicMember> page(long start, int size, long total) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < size; i++) {
			list.put(new JSONObject().put("memberId", start + i).put("nickname", "m" + (start + i)));
		}
		return PagingList.fromJson(new JSONObject().put("total", total).put("start", start).put("list", list),
				BasicMember::fromJson);
	}

	@Test
	public void nextPageStartsAfterTheItemsOfThisPage() throws Exception {
		PagingList<BasicMember> p = page(20, 20, 45);
		assertEquals(45, p.getTotal());
		assertEquals(39, p.getList().get(19).getMemberId());
		// The next start is 20 + 20 = 40 and the count stays 20, even though only 5 of the 45
		// remain.
		assertEquals(40L, p.nextPageParam().toMap().get("start"));
		assertEquals(20, p.nextPageParam().toMap().get("count"));
	}

	@Test
	public void lastPageAndEmptyPageHaveNoNextPage() throws Exception {
		// 40 + 5 = 45 reaches the total, so there is no next page.
		assertNull(page(40, 5, 45).nextPageParam());
		// a page that brings nothing ends the list even when the total says more exist
		assertNull(page(40, 0, 45).nextPageParam());
		assertNull(PagingList.fromJson(new JSONObject(), BasicMember::fromJson).nextPageParam());
	}
}
