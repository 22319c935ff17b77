// Stand-in for the Blogs, Wikis, Files, Forums and Activities REST/Atom APIs: creating content in their databases.
package standin;

class ContentRest {
	static boolean serve(RestCall call) throws Exception {
		return false;
	}
}
