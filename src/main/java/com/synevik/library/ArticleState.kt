package com.synevik.library

/**
 * The article screen's state: loading, loaded with its article, or failed.
 */
internal sealed class ArticleState {
	/**
	 * Failed and Loading carry no data, so each is a single object.
	 */
	object Failed: ArticleState()
	class Loaded(val article: ArticleInfo): ArticleState()
	object Loading: ArticleState()
}
