/*
 * Turns a JSON description of an address-search service into a request URL builder and a response
 * parser that fills a Vector with Address objects. The constructor reads the description into
 * fields: the URL template, the path steps, the name keys, the kind translations and the
 * coordinate layout. formatUrl fills the template from a query, a language, a centre point and a
 * suffix. For JSON sources, parseResponse optionally decrypts the body and hands it to walkObject
 * and walkArray, which follow the path steps down to each result object for parseEntry to convert.
 * Static factories build and lazily cache preset sources, and setRegionId clears the
 * region-dependent ones. CompositeSource and EmptySource override buildUrl, getSourceCount and
 * fetchFrom, so callers reach several services, or none, through the same per-index calls.
 */
package app.endpoints;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Vector;

import app.connection.PaymentApi;
import app.connection.ServerInfo;
import app.geo.GeoPoint2;
import app.logging.Logger;
import app.taxi.AppSettings;
import app.taxi.NameFormat;
import app.ui.list.Address;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import util.AesCipher;
import util.StringUtils;

/**
 * Address search source described by a JSON configuration: request URL template,
 * path to the list of results in the response, name fields, kind translations
 * and coordinate fields.
 */
public class GeoSource {

    /**
     * Picks which of the two parsed numbers is latitude; any lat_lon_mode other than "lat_lon"
     * (ignoring case) selects lon_lat.
     */
    enum CoordOrder { lat_lon, lon_lat }
    /**
     * A Node step names a key in the current object. An Array step says how to go through an
     * array: every element when it is main, or the one element at its index.
     */
    enum PathType { Node, Array}
    enum ResponseFormat {Xml, Json}


    /**
     * Embedded into the two catalog URL templates when getCombinedSource builds them, so a new
     * value only reaches requests through setRegionId, which drops those cached sources.
     */
    private static  String regionId="0";

    /**
     * getDefaultSource returns cachedInstance only when this flag is set and the instance is
     * non-null.
     */
    public static boolean hasCachedInstance;
    public static GeoSource cachedInstance;

    /**
     * Lazily built shared instances; setRegionId clears the catalog, name-search and combined
     * ones, while the others stay once built.
     */
    static GeoSource emptyInstance;
    static GeoSource suggestInstance;
    static GeoSource  catalogInstance;
    static GeoSource  nameSearchInstance;
    static GeoSource combinedInstance;
    static GeoSource yandexInstance;

    /**
     * Read only by getDefaultSource, where true selects the combined source over the locale
     * source.
     */
    public static boolean useOnlineSources;

    /**
     * Passed unchanged into every Address this source creates.
     */
    protected NameFormat resultType = NameFormat.Default;
    private boolean allowEmptyName = false;
    /**
     * When true, parseEntry reads an integer "id" from entries that have one; otherwise every id
     * is 0.
     */
    private boolean idEnabled = false;

    /**
     * A String.format pattern with one %s for the query plus {#lat#}, {#lon#}, {#lang#} and
     * {#earp#} markers; literal percent signs must be written as %%.
     */
    String urlTemplate;
    ResponseFormat format;
    CoordOrder coordOrder = CoordOrder.lat_lon;

    /**
     * Null for XML sources and for sources built from a blank configuration.
     */
    ArrayRoot rootInfo;
    /**
     * Ordered PathStep objects; the position in this Vector is the pos argument of walkArray and
     * walkObject.
     */
    Vector pathSteps= new Vector();
    String[] shortNameKeys;
    String[] fullNameKeys;

    /**
     * Null when the configuration has no kind_value_field, in which case parseEntry gives every
     * entry the kind "house".
     */
    KindMapping kindMapping;
    PositionConfig positionConfig;

    public boolean compressed;


    /**
     * index is read only for Array steps that are not main, name only by walkObject, and isMain
     * makes an Array step visit every element.
     */
    class PathStep {

        PathType type;
        int index;
        String name;
        boolean isMain;

        PathStep(PathType type, int index, String name, boolean isMain) {
            this.type = type;
            this.index = index;
            this.name = name;
            this.isMain = isMain;
        }
    }

    class ArrayRoot {
        boolean isArray;
    }

    class KindMapping {
        String[] keyPath;
        HashMap translations;

        KindMapping(String[] keyPath) {
            this.keyPath = keyPath;
            translations = new HashMap();
        }
    }

    /**
     * isSingle chooses between one field holding both numbers, split by singleDelimiter, and
     * separate latitude and longitude paths; the constructor fills only the chosen pair.
     */
    class PositionConfig {
        boolean isSingle;
        String[] singleFieldPath;
        String[] latPath;
        String[] lonPath;
        String singleDelimiter;
    }


    public GeoSource(String configuration) throws JSONException {
        this(configuration, false);
    }

    /**
     * A blank configuration returns before any field is set, leaving the template, format and
     * paths null; otherwise url, type, short_name, full_name, pos and path are required, and a
     * missing key throws JSONException.
     */
    public GeoSource(String configuration, boolean compressed) throws JSONException {
        this.compressed = compressed;
        if (StringUtils.isBlank(configuration))
            return;

        // The preset configurations use single quotes and unquoted keys, which the org.json parser
        // accepts.
        JSONObject object = new JSONObject(configuration);

        urlTemplate = object.getString("url");
        String type = object.getString("type");
        if (type.equalsIgnoreCase("xml")) {
            format = ResponseFormat.Xml;
        } else {
            format = ResponseFormat.Json;
            rootInfo = new ArrayRoot();
            // Only "array" (any case) makes the response root a JSONArray; other values such as
            // "item" or "none" parse it as an object.
            rootInfo.isArray = object.getJSONObject("json").getString("root").equalsIgnoreCase("array");
        }

        if (object.has("lat_lon_mode")) {
            String lat_lon_mode = object.getString("lat_lon_mode");
            coordOrder = lat_lon_mode.equalsIgnoreCase("lat_lon") ? CoordOrder.lat_lon : CoordOrder.lon_lat;
        }


        // Splitting on '/' turns "pos/lat" into the keys "pos" and "lat" for getPathValue.
        shortNameKeys = object.getString("short_name").split("/");
        fullNameKeys = object.getString("full_name").split("/");

        // An empty kind section leaves kindMapping null; once kind_value_field is present,
        // translates is required.
        if (object.has("kind")) {
            JSONObject kindSection = object.getJSONObject("kind");
            if (kindSection.has("kind_value_field")) {
                kindMapping = new KindMapping(kindSection.getString("kind_value_field").split("/"));
                JSONArray rules = kindSection.getJSONArray("translates");
                for (int i = 0; i < rules.length(); i++) {
                    JSONArray pair = rules.getJSONArray(i);
                    // Each rule is a two-element array of raw kind and kind to use; a later rule
                    // with the same raw kind replaces an earlier one.
                    kindMapping.translations.put(pair.getString(0), pair.getString(1));
                }
            }
        }

        JSONObject posSection = object.getJSONObject("pos");
        positionConfig = new PositionConfig();
        // Without a "type" key, or with any value other than "single", the separate latitude and
        // longitude fields are required.
        positionConfig.isSingle = posSection.has("type") && posSection.getString("type").equalsIgnoreCase("single");

        if (positionConfig.isSingle) {
            positionConfig.singleDelimiter = posSection.getString("single_delimeter");
            positionConfig.singleFieldPath = posSection.getString("single_field").split("/");
        } else {
            positionConfig.latPath = posSection.getString("splitted_field_lat").split("/");
            positionConfig.lonPath = posSection.getString("splitted_field_lon").split("/");
        }


        JSONArray pathSection = object.getJSONArray("path");
        for (int i = 0; i < pathSection.length(); i++) {
            JSONObject node = pathSection.getJSONObject(i);
            // Any type other than "node" (ignoring case) becomes an Array step; a missing index,
            // name or is_main_arr defaults to 0, "" and false.
            PathType type2 = node.getString("type").equalsIgnoreCase("node") ? PathType.Node : PathType.Array;
            int index = 0;
            String name = "";
            boolean isMain = false;

            if (node.has("index"))
                index = node.getInt("index");
            if (node.has("name"))
                name = node.getString("name");
            if (node.has("is_main_arr"))
                isMain = node.getBoolean("is_main_arr");

            pathSteps.add(new PathStep(type2, index, name, isMain));
        }
    }

    /**
     * A plain source ignores source_index; CompositeSource uses it to pick a child.
     */
    public String buildUrl(int source_index, String name, String lang,  GeoPoint2 center,
                                                                        String earp) {
        return formatUrl(name, lang, center, earp);
    }

    public String formatUrl(String what,String lang, GeoPoint2 center, String earp) {
        // Line breaks become spaces; URLEncoder then turns spaces into '+'.
        if (!StringUtils.isBlank(what))
            what = what.replace('\n', ' ').replace('\r', ' ');

        try {
            // The query is URL-encoded. A null query without allowEmptyName is inserted as is.
            what = (allowEmptyName || what != null) ? String.format(urlTemplate, URLEncoder.encode(what, "utf-8"))
                    : String.format(urlTemplate, what);
        } catch (UnsupportedEncodingException e) {
            Logger.d(e);
            what = String.format(urlTemplate, what);
        }

        // Markers are replaced after String.format, so the query is already inserted. Without a
        // centre, the markers are removed, and "ll={#lat#},{#lon#}" becomes "ll=,".
        if (GeoPoint2.isUndefined(center)) {
            what = what.replace("{#lat#}", "").replace("{#lon#}", "");
        } else {
            String lat = StringUtils.formatNumber(center.latitude, '.', 5);
            String lon = StringUtils.formatNumber(center.longitude, '.', 5);
            what = what.replace("{#lat#}", lat).replace("{#lon#}", lon);
        }

        // A null lang or earp just removes its marker; both values are inserted without URL
        // encoding.
        what = what.replace("{#lang#}", lang == null ? "" : lang).replace("{#earp#}",
                earp == null ? "" : earp);
        // The finished string is passed through AppSettings.geocoderUrl, whose result is returned.
        return AppSettings.geocoderUrl(what);
    }

    /**
     * CompositeSource overrides this with its child count; a plain source has the single index 0,
     * which buildUrl and fetchFrom ignore.
     */
    public int getSourceCount() {
        return 1;
    }


    public boolean fetchFrom(int index, String response,Vector result) {
        return parseResponse(response, result);
    }


    /**
     * Any exception from decryption or parsing is logged and reported as false, so callers cannot
     * tell a decryption failure from a parse failure.
     */
    public boolean parseResponse(String response, Vector result) {
        try {
            if (compressed)
                response = AesCipher.getInstance().decrypt(response, AppSettings.cipherKey, AppSettings.cipherIv);

            return format == ResponseFormat.Json ? parseJson(response, result)
                    : parseXml(response, result);
        } catch (Exception e) {
            Logger.d(e);
            return false;
        }
    }

    private boolean parseJson(String response, Vector result) {
        // Clearing first means the Vector holds only this response's entries; entries added before
        // a later JSONException stay in it even though false is returned.
        result.clear();
        try {
            if (rootInfo.isArray) {
                JSONArray arr = new JSONArray(response);
                walkArray(0, arr, result);
            } else {
                JSONObject obj = new JSONObject(response);
                walkObject(0, obj, result);
            }
        } catch (JSONException exception) {
            Logger.d(exception);
            return false;
        }
        return true;
    }

    private boolean parseXml(String response, Vector result) {
         return false;
    }

    /**
     * Example with the suggest source's path [array index 1, main array]: walkArray(0, root) is
     * not at the last step and is not main, and the next step is an Array, so it takes
     * root.getJSONArray(1) and calls walkArray(1, ...). That call is at the last step, a main
     * Array step, so every element is parsed as an entry.
     */
    private void walkArray(int pos, JSONArray arr, Vector result) throws JSONException {
        PathStep curStep = (PathStep) pathSteps.get(pos);
        int pathLen = pathSteps.size() - 1;
        // At the last step, a main Array step parses every element and a Node step parses only the
        // element at its index. A non-main Array step adds nothing.
        if (pos == pathLen) {
            if (curStep.type == PathType.Array) {
                if (curStep.isMain) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject entry = arr.getJSONObject(i);
                        parseEntry(entry,result);
                    }
                }
            } else {
                JSONObject entry = arr.getJSONObject(curStep.index);
                parseEntry(entry, result);
            }
        } else {
            PathStep nextStep = (PathStep) pathSteps.get(pos + 1);
            // Before the last step, a main array sends every element on as an object; otherwise
            // the element at curStep.index is read as an object or as an array, matching the next
            // step's type.
            if (curStep.isMain) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject rec = arr.getJSONObject(i);
                    walkObject(pos + 1, rec, result);
                }
            } else if (nextStep.type == PathType.Node) {
                JSONObject rec = arr.getJSONObject(curStep.index);
                walkObject(pos + 1, rec, result);
            } else {
                JSONArray rec = arr.getJSONArray(curStep.index);
                walkArray(pos + 1, rec, result);
            }
        }
    }

    /**
     * Example with the catalog path [node result, node items, main array]: walkObject(0) reads
     * root.result as an object because step 1 is a Node. walkObject(1) reads result.items as an
     * array because step 2 is an Array, and walkArray(2) then parses each element.
     */
    private void walkObject(int pos, JSONObject object, Vector result) throws JSONException {
        PathStep curStep = (PathStep) pathSteps.get(pos);
        int pathLen = pathSteps.size() - 1;

        if (pos == pathLen) {
            // At the last step, the object under this step's name is itself the entry.
            JSONObject entry = object.getJSONObject(curStep.name);
            parseEntry(entry,result);
        } else {
            PathStep nextStep = (PathStep) pathSteps.get(pos + 1);
            // The next step's type, not this step's, decides whether the value under curStep.name
            // is read as an object or as an array.
            if (nextStep.type == PathType.Node) {
                JSONObject rec = object.getJSONObject(curStep.name);
                walkObject(pos + 1, rec, result);
            } else {
                JSONArray arr = object.getJSONArray(curStep.name);
                walkArray(pos + 1, arr, result);
            }
        }
    }


    /**
     * Every exception is caught here, so a malformed entry is logged and dropped while the walkers
     * go on with the remaining elements.
     */
    private void parseEntry(JSONObject entry, Vector result) {
        try {
            String kind;
            if (kindMapping != null) {
                // Untranslated kinds are kept as read; with the catalog rules "building" becomes
                // "house", while an unlisted raw kind such as "branch" stays and is then rejected.
                kind = getPathValue(entry, kindMapping.keyPath);
                if (kindMapping.translations.containsKey(kind))
                    kind = (String) kindMapping.translations.get(kind);
            } else kind = "house";

            // Rejected kinds return silently, without logging.
            if (!isAcceptedKind(kind))
                return;


            // A missing name key throws, which drops the entry.
            String shortName = (shortNameKeys != null && shortNameKeys.length > 0)
                    ? getPathValue(entry, shortNameKeys) : "";
            String fullName = (fullNameKeys != null && fullNameKeys.length > 0)
                    ? getPathValue(entry, fullNameKeys) : "";

            // Both idEnabled and an "id" key are needed; a non-integer id throws and drops the
            // entry.
            int id = (entry.has("id") && hasIdField()) ? entry.getInt("id"):0;

            GeoPoint2 pos = GeoPoint2.UNDEFINED;
            String splitted[];
            if (positionConfig.isSingle) {
                String singleField = getPathValue(entry, positionConfig.singleFieldPath);
                String delimiter;
                // Worked example: "transform:a#&b#x& " gives the actions "a#", "b#x" and " ".
                // split drops the trailing empty string of "a#", so the one-element pair replaces
                // regex a with "". "b#x" replaces regex b with x, and " " becomes the delimiter.
                if (positionConfig.singleDelimiter.startsWith("transform:")) {
                    // "transform:" lists regex#replacement actions separated by '&'; the last part is the delimiter
                    String[] actions = positionConfig.singleDelimiter.replace("transform:", "").split("&");
                    for (String action : actions) {
                        if (action.contains("#")) {
                            String[] pair = action.split("#");
                            singleField = singleField.replaceAll(pair[0], pair.length == 1 ? "" : pair[1]);
                        }
                    }

                    // The last action is also the delimiter; if it contains '#', it has already
                    // been applied as a replacement as well.
                    delimiter = actions[actions.length - 1];
                } else
                    delimiter = positionConfig.singleDelimiter;

                // The delimiter is a regular expression for String.split; " " splits "10.5 20.25"
                // into two parts.
                splitted = singleField.split(delimiter);
            } else
                splitted = new String[]{getPathValue(entry, positionConfig.latPath),
                        getPathValue(entry, positionConfig.lonPath)};

            // In lon_lat order "37.6 55.7" yields latitude 55.7 and longitude 37.6. Fewer than two
            // parts or non-numeric text throws and drops the entry.
            if (coordOrder == CoordOrder.lat_lon)
                pos = new GeoPoint2(Double.parseDouble(splitted[0]),
                        Double.parseDouble(splitted[1]));
            else
                pos = new GeoPoint2(Double.parseDouble(splitted[1]),
                        Double.parseDouble(splitted[0]));

            if (!GeoPoint2.isUndefined(pos))
                result.add(new Address(id, fullName, shortName, kind, pos.latitude, pos.longitude, resultType));

        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * Extracts string value from path: arr of key
     *
     * @param src source
     * @param path path elements
     * @return value at the end of path
     * @throws JSONException requested value not found
     */
    String getPathValue(JSONObject src, String[] path) throws JSONException {
        // Every key but the last must name a nested object: ["pos","lat"] reads src.pos, then its
        // "lat" string. Any missing key throws JSONException.
        JSONObject cur = src;
        for (int i = 0; i < path.length - 1; i++)
            cur = cur.getJSONObject(path[i]);
        return cur.getString(path[path.length - 1]);
    }

    /**
     * Caches two catalog sources with the current regionId in their URLs, then a CompositeSource
     * holding the name-search source at index 0 and the catalog source at index 1; a configuration
     * that fails to parse gives null.
     */
    public static GeoSource getCombinedSource(){
        try {
            if (catalogInstance == null) {
                // The catalog returns one coordinate string, which the transform delimiter trims
                // and splits on a space; lon_lat order takes the first number as longitude.
                catalogInstance = new GeoSource( "{\"type\":\"json\", \"lat_lon_mode\": \"lon_lat\", " +
                    "\"url\":\"http://catalog.api.2gis.ru/2.0/geo/search?page_size=20&key=YOUR_2GIS_API_KEY&q=%s&region_id="+regionId+"&fields=items.geometry.selection\"," +
                    "\"json\":{\"root\":\"item\"}," +
                    "\"path\":[{\"type\":\"node\",\"name\":\"result\"},{\"type\":\"node\",\"name\":\"items\"},{\"type\":\"array\",\"is_main_arr\":true}]," +
                    "\"short_name\":\"name\",\"full_name\":\"full_name\"," +
                    "\"kind\":" +
                    "{\"kind_value_field\":\"type\",\"translates\":[[\"adm_div\", \"street\"]," +
                    "[\"adm_div.city\", \"street\"],[\"adm_div.district\", \"street\"],[\"adm_div.division\", \"street\"],[\"adm_div.living_area\", \"street\"]," +
                    "[\"adm_div.settlement\", \"street\"],[\"road\", \"street\"],[\"street\", \"street\"],[\"adm_div.place\", \"house\"],[\"attraction\", \"house\"]," +
                    "[\"building\", \"house\"],[\"crossroad\", \"house\"],[\"gate\", \"house\"],[\"parking\", \"house\"],[\"poi\", \"house\"]]}," +
                    "\"pos\":{\"type\":\"single\",\"single_field\":\"geometry/selection\"," +
                    "\"single_delimeter\":\"transform:.*\\\\(#&\\\\).*#&,.*#& \"}}");
                 catalogInstance.setResultType(NameFormat.FullName);
            }

            // The empty kind section leaves kindMapping null, so every name-search result is kept
            // as "house"; coordinates come from separate lat and lon fields.
            if (nameSearchInstance==null) {
                nameSearchInstance = new GeoSource(
                        "{\"type\":\"json\", \"lat_lon_mode\": \"lat_lon\", \"url\":\"http://catalog.api.2gis.ru/search?pagesize=20&key=YOUR_2GIS_API_KEY&version=1.3&project="+regionId+"&output=json&what=%s\"," +
                        "\"json\":{\"root\":\"item\"}," +
                        "\"path\":[{\"type\":\"node\",\"name\":\"result\"},{\"type\":\"array\",\"is_main_arr\":true}]," +
                        "\"short_name\":\"name\",\"full_name\":\"address\"," +
                        "\"kind\":{}," +
                        "\"pos\":{type: 'splitted', splitted_field_lat: 'lat', splitted_field_lon: 'lon'}}");
                nameSearchInstance.setResultType(NameFormat.Name_FullName);
            }

            if (combinedInstance == null) {
                // Double-brace initialisation: an anonymous Vector subclass whose instance
                // initialiser adds the children, which fixes their index order.
                combinedInstance =new CompositeSource(new Vector(){{
                    add(nameSearchInstance);
                    add(catalogInstance);
                }});
            }

            return combinedInstance;

        } catch (JSONException e) {
            Logger.d(e);
            return null;
        }
    }

    /**
     * Preference order: a flagged non-null cachedInstance, then the combined online source when
     * useOnlineSources is set, otherwise the locale source.
     */
    public static GeoSource getDefaultSource(){
        if (hasCachedInstance && cachedInstance !=null)
            return cachedInstance;
        if (useOnlineSources)
            return getCombinedSource();

        return getLocaleSource();
    }

    /**
     * Codes 3 and 4 build new, uncached sources from info.address on every call, so info must be
     * non-null for them; 1 gives the locale source, -1 the empty one, and any other value the
     * default.
     */
    public static GeoSource forSourceType(int type, ServerInfo info)
    {
        if (type==3)
            return createLocalSource(info.address,true);

        if (type==4)
            return createCompositeSource(info.address);

        if (type==1)
            return getLocaleSource();

        if (type ==-1)
            return getEmptySource();

        return getDefaultSource();

    }

    /**
     * The EmptySource instance is shared; its constructor declares JSONException only because the
     * superclass constructor does.
     */
    public static GeoSource getEmptySource()  {
        try {
            if (emptyInstance==null)
                emptyInstance = new EmptySource();

            return emptyInstance;
        } catch (JSONException e) {
            Logger.d(e);    return null;
        }
    }

    public static GeoSource getYandexGeocoder(){
        try {

            if (yandexInstance == null) {
                // No lat_lon_mode, so the default lat_lon order applies to the one position field
                // split on a space. An empty translates list keeps raw kinds, so only kinds listed
                // in isAcceptedKind survive.
                yandexInstance = new GeoSource(
                        "{type: 'json', json: {root: 'none'}, url: 'http://geocode-maps.yandex.ru/1.x/?format=json&results=15&geocode=%s&ll={#lat#},{#lon#}&spn=2.0,2.0&rspn=0&sco=latlong&lang={#lang#}{#earp#}'," +
                        " path: [{type: 'node', name: 'response'}, {type: 'node', name: 'GeoObjectCollection'}, {type: 'node', name: 'featureMember'}, {type: 'array', is_main_arr: true}, {type: 'node', name: 'GeoObject'}],"+
                        " short_name: 'name', full_name: 'metaDataProperty/GeocoderMetaData/text', kind: {kind_value_field: 'metaDataProperty/GeocoderMetaData/kind', translates: []}, pos: {type: " +
                        "'single', single_field: 'Point/pos', single_delimeter: ' '}}");
            }

            return yandexInstance;
        } catch (JSONException e) {
            Logger.d(e);    return null;
        }
    }


    /**
     * Not cached. Responses are decrypted because compressed is true, and ids are read from entries.
     */
    public static GeoSource createLocalSource(String host, boolean allowEmpty) {
        try {
            // host and the session parameters go into the URL unencoded; the newline separators
            // from getSessionParams become '&' so they join the query string before addr.
            GeoSource geoSource = new GeoSource(
                    "{type: 'json', url: 'http://" + host + "/clientapi_2/find_address?" + PaymentApi.getSessionParams().replace('\n','&') + "addr=%s', json: {root: 'item'},"+
                    " path: [{type: 'node', name: 'data'}, {type: 'node', name: 'addrs'}, {type: 'array', is_main_arr: true}],"+
                    " short_name: 'name', full_name: 'fullname', kind:{kind_value_field: 'type', translates: []}, pos: {type:" +
                    " 'splitted', splitted_field_lat: 'pos/lat', splitted_field_lon: 'pos/lon'}}",true);
            geoSource.setAllowEmptyName(allowEmpty);
            geoSource.setIdEnabled(true);
            geoSource.setResultType(NameFormat.FullName);
            return geoSource;
        } catch (JSONException e) {
            Logger.d(e);    return null;
        }
    }

    /**
     *
     * @param host server host
     * @return Composite source contains local source and Yandex suggest
     */
    public static GeoSource createCompositeSource(String host) {
        try {
            return new CompositeSource(new Vector(){{
                add(createLocalSource(host,true));
                add(getYandexSuggest());
            }});
        } catch (JSONException e) {
            Logger.d(e);    return null;
        }
    }



    static GeoSource getLocaleSource() {
        // The setting is read on every call, so a change to it switches sources without clearing
        // any cache.
        return  AppSettings.useYandexSuggest()? getYandexSuggest(): getYandexGeocoder();
    }


    public static GeoSource getYandexSuggest() {
        try {
            if (suggestInstance == null) {
                // The template puts {#lon#} before {#lat#}, and %%2C comes out of String.format as
                // %2C, the URL encoding of a comma. The root array is walked through its element
                // 1, and then through every element of that inner array.
                suggestInstance = new GeoSource(
                        "{type: 'json', url: 'http://suggest-maps.yandex.ru/suggest-geo?callback=&search_type=all&v=8&kind=street&results=7&part=%s&ll={#lon#}%%2C{#lat#}&spn=0.1,0.1'," +
                         " json: {root: 'array'}, path: [{type: 'array', index: 1}, {type: 'array', is_main_arr: true}],"+
                           " short_name: 'name_short', full_name: 'name', kind:{kind_value_field: 'kind', translates: [['street', 'street'],['district', 'house'],['province', 'house'],['locality', 'house']]}, pos: {type:" +
                           " 'splitted', splitted_field_lat: 'lat', splitted_field_lon: 'lon'}}");
                suggestInstance.setResultType(NameFormat.Name_FullName);

            }
            return suggestInstance;
        } catch (JSONException e) {
            Logger.d(e);    return null;
        }
    }

    private boolean isAcceptedKind(String kind) {
        // Blank kinds are accepted; the five named kinds are compared ignoring case.
        return StringUtils.isBlank(kind) || kind.equalsIgnoreCase("locality") || kind.equalsIgnoreCase("street")||
                kind.equalsIgnoreCase("area") || kind.equalsIgnoreCase("house")|| kind.equalsIgnoreCase("place");
    }

    public static boolean setRegionId(String regionId) {
        // Returns true only on a real change, with null handled on both sides; the three
        // region-dependent caches are then dropped so getCombinedSource rebuilds them with the new
        // id.
        if (GeoSource.regionId == null ? regionId != null : !GeoSource.regionId.equals(regionId)) {
            combinedInstance=null;
            nameSearchInstance=null;
            catalogInstance=null;
            GeoSource.regionId = regionId;
            return true;
        }

        return false;
    }

    public void  setResultType(NameFormat resultType) {
        this.resultType = resultType;
    }

    public void setAllowEmptyName(boolean allowEmptyName) {
        this.allowEmptyName = allowEmptyName;
    }
    public void setIdEnabled(boolean idEnabled){
        this.idEnabled = idEnabled;
    }


    private boolean hasIdField() {
        return idEnabled;
    }


    /**
     * Composite source that resolves call from several sources
     */
    static class CompositeSource extends GeoSource {
        Vector sources;

        /**
         * super("") skips all configuration, so the inherited formatUrl and parseResponse find no
         * template or paths; only the per-index overrides reach working children.
         */
        public CompositeSource(Vector list) throws JSONException {
            super("");
            this.sources =list;

        }

        @Override
        public String buildUrl(int source_index, String name, String lang,
                               GeoPoint2 center, String earp) {
            // The index both selects the child and is passed on to it; a plain child ignores it,
            // and an index outside the list throws ArrayIndexOutOfBoundsException.
            GeoSource source = (GeoSource) sources.elementAt(source_index);
            return source.buildUrl(source_index, name, lang, center, earp);
        }

        @Override
        public int getSourceCount() {
            return sources.size();
        }

        @Override
        public boolean fetchFrom(int sourceIndex,String response ,Vector dst ) {
            GeoSource source = (GeoSource) sources.elementAt(sourceIndex);
            return source.fetchFrom(sourceIndex,response, dst);
        }

    }

    /**
     * Produces an empty URL, and fetchFrom reports success without clearing or adding to dst.
     */
    static class EmptySource extends GeoSource {
        public EmptySource() throws JSONException {
            super("");
        }

        @Override
        public String buildUrl(int source_index, String name, String lang, GeoPoint2 center, String earp) {
            return "";
        }

        @Override
        public int getSourceCount() {
            return 1;
        }

        @Override
        public boolean fetchFrom(int sourceIndex,String response ,Vector dst ) {
            return true;
        }

    }


    public static interface RequestCallback {
        void onResponse (long requestId, String response, ResultCallback callback);
    }

    public static interface ResultCallback {
        void onItems(long id, Vector addresses, boolean isLast);
    }
}
