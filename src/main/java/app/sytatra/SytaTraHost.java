/*
 * Carries the LocalUrlConverter that HttpServer's connection handler casts back to.
 */
package app.sytatra;

public final class SytaTraHost implements HttpServer.ServerHost {
    public final LocalUrlConverter server;

    public SytaTraHost(LocalUrlConverter server) {
        this.server = server;
    }
}
