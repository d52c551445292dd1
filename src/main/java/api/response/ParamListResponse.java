/*
 * Parses a plain-text reply of "code=value" lines into ServiceCategory objects rather than JSON.
 * The work happens in parseExtra, after the base text handling.
 */
package api.response;

import java.util.Vector;

import app.network.HttpRequest;
import util.StringUtils;
import app.service.ServiceCategory;

public class ParamListResponse extends TextAnswer {

    public Vector params;

    public ParamListResponse(final String text){
        super(text);
    }

    public static ParamListResponse from(final Object object){
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        final HttpRequest request = (HttpRequest)object;
        return new ParamListResponse( request.getBody() );
    }

    @Override
    protected void parseExtra(final String text) {
        super.parseExtra(text);
        params = new Vector();
        // Blank text leaves params as an empty list.
        if(!StringUtils.isBlank(text)){
            final String lines[] = text.split("\n");
            for(final String line : lines){
                final int idx = line.indexOf('=');
                // idx>0 skips lines without '=' and lines starting with '='. Splitting at the
                // first '=' lets the value itself contain '='. For example, "3=A=B" gives code 3
                // and value "A=B" after marker replacement.
                if(idx>0){
                    final String code = line.substring(0, idx);
                    final String value = StringUtils.replaceMarkers(line.substring(idx+1, line.length()));
                    // A non-numeric code makes Integer.parseInt throw NumberFormatException, which
                    // ends parsing partway through.
                    params.add(new ServiceCategory(Integer.parseInt(code), value));
                }
            }
        }
    }

}
