package kr.co.dravibex;

/**
 * Called by DravibexAdRequester when an ad response has arrived, before it is parsed.
 */
public interface DravibexCallback {

	/**
	 * Takes no arguments, so the implementer gets nothing of the response through this call.
	 */
	void loadDravibexView();
}
