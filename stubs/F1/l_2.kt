// Stand-in for Flutter's method-channel result: `c` success, `b` error, `a` not implemented.
package F1

import G1.o_2

interface l_2 : o_2 {
    fun c(value: Any?)
    fun b(code: String, message: String?, details: Any?)
    fun a()
}
