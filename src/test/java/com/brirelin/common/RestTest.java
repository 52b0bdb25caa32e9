/*
 * Checks how RestUtils.getRestCmd builds URLs from a local server description.
 */
package com.brirelin.common;

import static org.junit.Assert.*;

import com.brirelin.common.rest.RestUtils;
import com.brirelin.common.storage.ServerInfo;

import org.junit.Test;

public class RestTest {

    private final ServerInfo first = new ServerInfo("127.0.0.1", "8080", "/game/", 1);

    @Test
    public void buildsUrlsWithAndWithoutQuery() {
        assertEquals("http://127.0.0.1:8080/game/config/x?a=1", RestUtils.getRestCmd("config/x", first, "a=1"));
        // A command that already has a query gets the extra one after &, not ?. With a null extra,
        // no query is added.
        assertEquals("http://127.0.0.1:8080/game/stat?p=2&a=1", RestUtils.getRestCmd("stat?p=2", first, "a=1"));
        assertEquals("http://127.0.0.1:8080/game/hello", RestUtils.getRestCmd("hello", first, null));
    }
}
