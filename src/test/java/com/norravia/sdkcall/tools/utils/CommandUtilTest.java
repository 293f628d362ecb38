package com.norravia.sdkcall.tools.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A command's whole output comes back, however long, with its errors left out. */
public class CommandUtilTest {

    @Test(timeout = 20000)
    public void longOutputAndErrorsDoNotStopTheCommand() {
        String out = CommandUtil.getSingleInstance()
                .exec("head -c 200000 /dev/zero | tr '\\0' a; head -c 200000 /dev/zero >&2; echo b");
        assertEquals(200002, out.length());
    }
}
