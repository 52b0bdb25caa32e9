package com.brirelin.common;

import static org.junit.Assert.*;

import com.brirelin.common.rest.RestUtils;
import com.brirelin.common.rest.ServerChooser;
import com.brirelin.common.storage.ServerInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RestTest {

    private final ServerInfo first = new ServerInfo("10.0.0.1", "8080", "/game/", 1);
    private final ServerInfo second = new ServerInfo("10.0.0.2", "80", "/game/", 3);

    @Test
    public void buildsUrlsWithAndWithoutQuery() {
        assertEquals("http://10.0.0.1:8080/game/config/x?a=1", RestUtils.getRestCmd("config/x", first, "a=1"));
        assertEquals("http://10.0.0.1:8080/game/stat?p=2&a=1", RestUtils.getRestCmd("stat?p=2", first, "a=1"));
        assertEquals("http://10.0.0.1:8080/game/hello", RestUtils.getRestCmd("hello", first, null));
    }

    @Test
    public void rotatesToTheNextServerAfterAFailure() {
        List<ServerInfo> servers = Arrays.asList(first, second);
        ServerChooser<ServerInfo> chooser = new ServerChooser<>(() -> servers);
        assertTrue(chooser.isServerChosed());
        ServerInfo failed = chooser.getServer();

        chooser.markCurrentServerAsUnavailable();
        assertTrue(chooser.choseNextServer());
        assertNotSame(failed, chooser.getServer());

        chooser.markCurrentServerAsUnavailable();
        assertFalse(chooser.choseNextServer());
        assertNull(chooser.getServerIp());

        chooser.clearUnavailableServers(true);
        assertTrue(chooser.isServerChosed());
    }
}
