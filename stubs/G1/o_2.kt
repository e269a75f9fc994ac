// Stand-in for Flutter's MethodChannel.Result, as the handler receives it.
package G1

interface o_2
