/*
 * Records whether an operation came from the user or the server, plus optional query parameters
 * and a tagged flag. USER and SERVER are shared untagged instances with null query params.
 * ofServerTagged builds the tagged server case.
 */
package app.sync;

import com.google.firebase.database.core.utilities.Utilities;

import com.google.firebase.database.core.view.QueryParams;

public class OperationSource {

    public static final OperationSource USER = new OperationSource(SourceType.User, null, false);
    public static final OperationSource SERVER = new OperationSource(SourceType.Server, null, false);

    private final SourceType type;

    private final QueryParams queryParams;

    private final boolean tagged;

    public OperationSource(SourceType type, QueryParams queryParams, boolean tagged) {
        this.type = type;
        this.queryParams = queryParams;
        this.tagged = tagged;
        // The assertion permits tagged only for server sources, so constructing a tagged user
        // source fails here.
        Utilities.hardAssert(!tagged || isFromServer());
    }

    public static OperationSource ofServerTagged(QueryParams queryParams) {
        return new OperationSource(SourceType.Server, queryParams, true);
    }

    public boolean isFromServer() {
        return type == SourceType.Server;
    }

    @Override
    public String toString() {
        return "OperationSource{" +
                "source=" + type +
                ", queryParams=" + queryParams +
                ", tagged=" + tagged +
                '}';
    }

    private enum SourceType {
        User,
        Server
    }
}
