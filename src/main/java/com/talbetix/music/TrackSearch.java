package com.talbetix.music;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.extras.auth.ApiCredentials;
import com.extras.auth.CredentialsProvider;

/**
 * Runs paged track searches against a remote JSON service and turns the responses into Track
 * objects. searchTracks calls fetchPage, which moves the static offset and pageSize and then has
 * buildSearchUrl build a URL signed with a digest of the parameters plus the credential key and
 * secret. fetchPage reads the whole response body, and parseTracks maps its array to tracks.
 * Paging state, credentials and the retry count are static, so all searches share them.
 */
public final class TrackSearch {
	
	/**
	 * Fetched on first use by buildSearchUrl, and replaced by searchTracks before each retry.
	 */
	private static ApiCredentials signer;
	/**
	 * Size and start of the page last requested; fetchPage updates both before each request.
	 */
	private static int pageSize=0;
	private static int offset=0;
	/**
	 * Retries left for the current search; reset to 2 when the search ends.
	 */
	private static int retriesLeft=2;
	
	private static String buildSearchUrl(String queryString,int limit,int offset){
		String text = null;
		String md5Sum=null;
		StringDecoder.decode("");
		StringDecoder.decode("");
		StringDecoder.decode("");
		// If the provider returns null, the method returns null and fetchPage makes no request.
		if (signer == null) {
			signer = CredentialsProvider.obtain();
		}
		
		if(signer != null) {
			// Signature over the query parameters and the secret
			md5Sum = md5Hex(new StringBuilder(StringDecoder.decode("")).append(queryString)
					.append(StringDecoder.decode("")).append(limit)
					.append(StringDecoder.decode("")).append(offset)
					.append(StringDecoder.decode("")).append(StringDecoder.decode(""))
					.append(StringDecoder.decode(""))
					.append(signer.getKey()).append(signer.getSecret()).toString());
			
			try {
			text = new StringBuilder(StringDecoder.decode("")).append(URLEncoder.encode(queryString, StringDecoder.decode("")))
					.append(StringDecoder.decode("")).append(limit)
					.append(StringDecoder.decode("")).append(offset)
					.append(StringDecoder.decode("")).append(StringDecoder.decode(""))
					.append(StringDecoder.decode(""))
					.append(signer.getKey()).append(StringDecoder.decode("")).append(md5Sum).toString();	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			text = new StringBuilder(StringDecoder.decode("")).append(text).toString();
		}
		return text;
	}
	
	/**
	 * Returns null for null input, unparsable JSON, a missing array or any exception while reading
	 * entries, and an empty list when no entry passes the filter.
	 */
	private static ArrayList<Track> parseTracks(String contents) {
		ArrayList<Track> tracklist=new ArrayList<Track>();
		ArrayList<Track> retList=null;
		if(contents!=null){
			try {
				JSONObject json=new JSONObject(contents);
				JSONArray items=json.getJSONArray(StringDecoder.decode(""));

				if(items!=null){
					// Iteration starts at index 1, so the first array element never becomes a
					// Track.
					for(int i=1;i<items.length();++i){
						JSONObject jsonEntry=items.getJSONObject(i);
						// An entry is skipped when either of the two checked fields is longer than
						// 50 characters.
						if(jsonEntry.get(StringDecoder.decode("")).toString().length()<=50 && jsonEntry.get(StringDecoder.decode("")).toString().length()<=50){
							Track entry=new Track();
							entry.setTitle(TitleSanitizer.sanitize(jsonEntry.get(StringDecoder.decode("")).toString()).trim());
							entry.setArtist(TitleSanitizer.sanitize(jsonEntry.get(StringDecoder.decode("")).toString()).trim());
							// A non-numeric duration throws here, and the catch below discards the
							// whole list, not just this entry.
							int seconds=Integer.parseInt(jsonEntry.get(StringDecoder.decode("")).toString());
							// Seconds are split into minutes and leftover seconds; for example,
							// 245 gives 4 and 5.
							entry.setDuration(String.format(StringDecoder.decode(""), seconds/60,seconds%60));
							entry.setStreamUrl(jsonEntry.get(StringDecoder.decode("")).toString());
							tracklist.add(entry);
						}
					}
					retList=tracklist;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retList;
	}
	

	
	/**
	 * Parses the first response, then retries with fresh credentials while the result is null or
	 * empty, until retriesLeft runs out.
	 */
	public static ArrayList<Track> searchTracks(String queryString,boolean firstPage) {
		ArrayList<Track> results=parseTracks(fetchPage(queryString, firstPage));
		while(retriesLeft>0 && (results==null || (results!=null && results.size()==0))){
			signer = CredentialsProvider.obtain();
			offset-=pageSize; // A retry fetches the same page again
			// Example: a page at offset 150 with pageSize 100 drops to 50 above, and fetchPage
			// adds 100 back to reach 150; for a first-page retry, fetchPage resets offset to 0
			// anyway.
			results=parseTracks(fetchPage(queryString, firstPage));
			--retriesLeft;
			// A non-empty result resets the counter, and the loop condition then ends the loop.
			if(results!=null && results.size()!=0)
				retriesLeft=2;
		}
		retriesLeft=2; // The next search gets its retries too
		return results;
	}
	
	/**
	 * Hashes the message with the algorithm named by the decoded string and returns the digest as
	 * hex, or null if that algorithm is not available.
	 */
	private static String md5Hex (String message) {
		String digest = null;
		  try {
		    MessageDigest md = MessageDigest.getInstance(StringDecoder.decode(""));
		    // getBytes uses the platform's default charset.
		    byte[] hash = md.digest(message.getBytes());
		    // Signum 1 keeps the value non-negative, so toString(16) has no minus sign; leading
		    // zero bytes disappear, which is why the padding loop follows.
		    BigInteger bi = new BigInteger(1, hash);
		    String hex = bi.toString(16);
		    // Pads on the left to 32 characters; for example, a digest whose first byte is below
		    // 16 yields 31 hex digits and gets one prefix.
		    while ( hex.length() < 32 ) {
		      hex = new StringBuilder(StringDecoder.decode("")).append(hex).toString();
		    }
		    digest = hex;
		  }
		  catch (NoSuchAlgorithmException e) {}
		  return digest;
	}
	
	/**
	 * Advances the paging state and downloads the page as one string; any failure, such as a bad
	 * URL, a timeout or an I/O error, yields null.
	 */
	private static String fetchPage(String queryString,boolean firstPage) {
		String ret = null;
		try{
			// The first page asks for 150 rows from offset 0, and each later call moves past the
			// previous page and asks for 100, giving offsets 0, 150, 250 and so on.
			if(firstPage) {
				pageSize=150;
				offset=0;
			}else {
				offset+=pageSize;
				pageSize=100;
			}
			String url = buildSearchUrl(queryString, pageSize, offset);
			
			if(url!=null){
				URL mp3FindURL = new URL(url);
				URLConnection urlConnection = mp3FindURL.openConnection();
				// A connect or read that takes longer than 7 seconds throws, and the catch below
				// turns that into null.
				urlConnection.setConnectTimeout(7000);
				urlConnection.setReadTimeout(7000);
				BufferedReader buffReader=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				StringBuffer strBuff=new StringBuffer();
				String line="";
				while((line=buffReader.readLine())!=null){
					// readLine strips line terminators, so the lines are joined without them.
					strBuff.append(line);
				}

				buffReader.close();
				ret = strBuff.toString();
			}
		}
		catch (Exception e) {
			ret = null;
		}
		return ret;
	}
}
