package com.cymezo.institute

import stubserver.StubServer

/** The backend stand-in (stubs/server), started once for the whole test JVM on 127.0.0.1:80/443. */
object Backend {
    val server: StubServer by lazy { StubServer.startDefault() }
}
