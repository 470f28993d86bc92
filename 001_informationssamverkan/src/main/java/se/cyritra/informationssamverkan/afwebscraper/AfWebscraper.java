/*
 * Sends a URL-encoded form POST to one fixed URL and turns the text reply into a ScrapedData by
 * regex matching. The constructor compiles six patterns once, and scrapeData then calls
 * sendRequest and passes the whole reply to parseContent. parseContent takes the first match of
 * two patterns as the response code and its status. For search categories and for
 * deactualisations, it pairs each match of a list pattern with the date match at the same
 * position. All fields are final and set only in the constructor.
 */
package se.cyritra.informationssamverkan.afwebscraper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Posts a form request to the configured URL and parses the response with the configured patterns.
 *
 */
public class AfWebscraper {

	/**
	 * Reads the eight-digit year, month, day form that the two date patterns are expected to
	 * match; LocalDate.parse throws DateTimeParseException on any other text.
	 */
	public static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd");
	private final URL url;
	private final Pattern responseCodePattern;
	private final Pattern responseCodeStatusPattern;
	private final Pattern searchCategoryPattern;
	private final Pattern searchCategoryFromPattern;
	private final Pattern deactualisationPattern;
	private final Pattern deactualisationFromPattern;
	
	/**
	 * Compiles every pattern up front, so a bad regex fails here with PatternSyntaxException and a
	 * malformed URL with MalformedURLException, not during a scrape. The fifth and sixth arguments
	 * form a code and date pair, as the third and fourth do.
	 */
	public AfWebscraper(String url,String responseCodePattern,
			String responseCodeStatusPattern,
			String searchCategoryPattern,
			String searchCategoryStartingPattern,
			String deactualisationPattern, 
			String deactualisationFromPattern
			) throws MalformedURLException
	{
		
		this.url=new URL(url);
		this.responseCodePattern=Pattern.compile(responseCodePattern);
		this.responseCodeStatusPattern=Pattern.compile(responseCodeStatusPattern);
		this.searchCategoryPattern=Pattern.compile(searchCategoryPattern);
		this.searchCategoryFromPattern=Pattern.compile(searchCategoryStartingPattern);
		this.deactualisationPattern=Pattern.compile(deactualisationPattern);
		this.deactualisationFromPattern=Pattern.compile(deactualisationFromPattern);
		
	}
	

	/**
	 * Blocks for the network round trip; an IOException from connecting, writing or reading
	 * propagates unchanged and nothing is parsed.
	 */
	public ScrapedData scrapeData(Map<String,String> arguments) throws IOException {
		String response = sendRequest(arguments);
		return parseContent(response);	
	}
		
	
	/**
	 * Builds the body from every map entry in the map's own iteration order, encoding key and
	 * value separately; for example the entry q to "a b&c" becomes q=a+b%26c, and an empty map
	 * sends an empty body. Both timeouts are 1300 ms, so a slow server ends in
	 * SocketTimeoutException.
	 */
	private String sendRequest(Map<String,String> arguments) throws IOException{
		HttpURLConnection http=(HttpURLConnection)url.openConnection();
		
		http.setRequestMethod("POST"); 
		http.setDoOutput(true);
		http.setConnectTimeout(1300);
		http.setReadTimeout(1300);
		
		StringJoiner sj = new StringJoiner("&");
		for(Map.Entry<String,String> entry : arguments.entrySet()) 
		    sj.add(URLEncoder.encode(entry.getKey(), "UTF-8")+ "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));
		byte[] out = sj.toString().getBytes(StandardCharsets.UTF_8);
		
		// The length is in bytes after UTF-8 encoding, not characters, so it matches what is
		// written. Must be set before connect() or the connection rejects it.
		http.setFixedLengthStreamingMode(out.length);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		http.connect();
		// The body has to be fully written and the stream closed before getInputStream, which is
		// where the reply status is read.
		try(OutputStream os = http.getOutputStream()) {
		    os.write(out);
		}

		// ISO-8859-1 maps each byte to one char, so decoding never fails. Lines are rejoined with
		// \n, so CRLF becomes LF and a final newline is dropped. An error HTTP status makes
		// getInputStream throw IOException instead.
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(),StandardCharsets.ISO_8859_1))) {
		    return reader.lines().collect(Collectors.joining("\n"));
		}
	}

	
	/**
	 * Only the first match of the response code and status patterns is used, and later matches are
	 * ignored. If either pattern finds nothing, the group() calls in the return throw
	 * IllegalStateException.
	 */
	ScrapedData parseContent(String content){
		Matcher responseCodeMatcher = responseCodePattern.matcher(content);
		responseCodeMatcher.find();
		Matcher responseCodeStatusMatcher = responseCodeStatusPattern.matcher(content);
		responseCodeStatusMatcher.find();
		Matcher searchCategoryMatcher= searchCategoryPattern.matcher(content);
		List<String> categories = new ArrayList<>();
		while(searchCategoryMatcher.find()) {
			categories.add(searchCategoryMatcher.group());
		}
		Matcher searchCategoryFromMatcher= searchCategoryFromPattern.matcher(content);
		List<LocalDate> searchCategoryFromDates = new ArrayList<>();
		while(searchCategoryFromMatcher.find()) {
			searchCategoryFromDates.add(LocalDate.parse(searchCategoryFromMatcher.group(),FORMAT));
		}
		// Entries are paired purely by order of appearance: the i-th category gets the i-th date,
		// so each pattern must match exactly once per entry. A count mismatch aborts instead of
		// misaligning.
		if(categories.size()!=searchCategoryFromDates.size()) throw new IllegalStateException("Nr of search categories and dates does not match");		
		List<ScrapedData.SearchCategory> searchCategories =new ArrayList<>();
		for(int i = 0;i< categories.size();i++) {
			searchCategories.add(new ScrapedData.SearchCategory(categories.get(i),searchCategoryFromDates.get(i)));
		}

		
		
		Matcher deactualisationMatcher= deactualisationPattern.matcher(content);
		List<String> deactualisationCodes = new ArrayList<>();
		while(deactualisationMatcher.find()) {
			deactualisationCodes.add(deactualisationMatcher.group());
		}
		Matcher deactualisationFromMatcher= deactualisationFromPattern.matcher(content);
		List<LocalDate> deactualisationFromDates = new ArrayList<>();
		while(deactualisationFromMatcher.find()) {
			deactualisationFromDates.add(LocalDate.parse(deactualisationFromMatcher.group(),FORMAT));
		}
		// Same positional pairing and count check as for the search categories.
		if(deactualisationCodes.size()!=deactualisationFromDates.size()) throw new IllegalStateException("Nr of deactualisation codes doesn't match nr of dates");
		List<ScrapedData.Deactualisation> deactualisations = new ArrayList<>();
		for(int i = 0;i< deactualisationCodes.size();i++) {
			deactualisations.add(new ScrapedData.Deactualisation(deactualisationCodes.get(i),deactualisationFromDates.get(i)));
		}
		return new ScrapedData(responseCodeMatcher.group(),responseCodeStatusMatcher.group(),
				searchCategories,
				deactualisations);
	}
}
