// Part of the replacement for the shop servers that can't be had: one shop API endpoint.
package stubserver;

/** Answers a request; the returned object becomes "data" of {"result":1,...} (a {@link Raw} is sent as it is). */
public interface Handler {
    Object handle(Req r) throws ApiError;

    /** A reply body sent without the result/data wrapper (for services that do not answer a ResultBean). */
    record Raw(Object body) {}
}
