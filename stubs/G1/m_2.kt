// Stand-in for Flutter's MethodCall: the method name `a` and its arguments, read by `a(key)`.
package G1

class m_2(@JvmField val a: String, private val arguments: Map<String, Any?>?) {
    fun a(key: String): Any? = arguments?.get(key)
}
