/*
 * Builds the balance operations history from a reply. fromObject passes an existing OperationList
 * through or parses an HttpRequest body. parseResponse converts each entry of the operations array
 * with BalanceOperation.fromJson.
 */
package api.response;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.HttpRequest;
import corporate.BalanceOperation;

public final class OperationList extends JsonAnswer {

    public static OperationList fromObject(Object poResponse) {
        if (poResponse instanceof OperationList)
            return (OperationList) poResponse;

        if (poResponse instanceof HttpRequest)
            return new OperationList(((HttpRequest) poResponse).getBody());

        throw new IllegalArgumentException();
    }

    Vector operations;

    public OperationList(String responseBody) { super(responseBody); }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        super.parseResponse(json);

        // parse balance operations history
        this.operations = new Vector();

        // Each parse starts from a fresh Vector, so without an operations key the list is empty
        // rather than null.
        if (json.has("operations")) {
            JSONArray oOperations = json.getJSONArray("operations");

            for (int i = 0; i < oOperations.length(); ++i) {
                BalanceOperation operation = BalanceOperation.fromJson(oOperations.getJSONObject(i));

                // Entries for which fromJson returns null are dropped, so the list can be shorter
                // than the array.
                if (operation != null)
                    operations.addElement(operation);
            }
        }
    }

    public Vector getOperations() { return operations; }
}
