// Stand-in for Flutter's MethodChannel.MethodCallHandler.
package G1

interface n_2 {
    fun onMethodCall(call: m_2, result: o_2)
}
