package fanclub.stub;

/** One route of the replacement server: computes the reply for a request. */
public interface Handler {
    Reply handle(Request r) throws Exception;
}
