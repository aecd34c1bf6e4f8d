/*
 * Computes an index IS as the measured pH minus an equilibrium pH (pHs) derived from temperature,
 * TAC, calcium and dry residue, rounding pHs to three decimals. getSandreValue then maps such an
 * index to one of five classes, 0 to 4.
 */
package controllers.calculate

class CalcoCarboniqueHelper {

  def calculate(pT: Double, pH: Double, pTAC: Double, pCa: Double, pRS: Double): Double = {
    var T = pT
    var H = pH
    var TAC = pTAC // titre alcalimétrique complet
    var Ca = pCa // concentration en calcium
    var RS = pRS // résidu sec
    var T2 = 0.0
    var T3 = 0.0
    var pHs = 0.0
    var IS = 0.0
    var C = 0.0
    var pK1 = 0.0
    var pK2 = 0.0
    var pKs = 0.0
    var FI = 0.0
    var rFI = 0.0
    var EP1 = 0.0
    var EP2 = 0.0
    var EP4 = 0.0
    var pK_1 = 0.0
    var pK_2 = 0.0
    var pK_s = 0.0
    var logTAC = 0.0
    var logCa = 0.0
    var ionsH = 0.0
    var K2 = 0.0
    var p = 0.0

    // The cubic pK approximations below take T divided by 1000, not the raw input.
    T = T / 1000
    T2 = Math.pow(T, 2)
    T3 = Math.pow(T, 3)
    // approximations des pK
    pK1 = 6.583 - 12.30 * T + 163.5 * T2 - 646 * T3
    pK2 = 10.627 - 15.04 * T + 135.3 * T2 - 328 * T3
    pKs = 8.022 + 14 * T - 61 * T2 + 444 * T3
    // rFI comes from RS and drives the three corrections subtracted from the pK values; a negative
    // RS makes it NaN, and so the result too.
    FI = RS * 2.5E-5
    rFI = Math.sqrt(FI)
    EP1 = rFI / (1 + 1.4 * rFI)
    EP2 = EP1 * 2
    EP4 = 4 * rFI / (1 + 3.9 * rFI)
    pK_1 = pK1 - EP1
    pK_2 = pK2 - EP2
    pK_s = pKs - EP4
    C = pK_2 - pK_s + 9.195
    // A zero TAC or Ca gives log10 of 0, which is -Infinity, so pHs becomes +Infinity and IS
    // -Infinity.
    logTAC = Math.log10(TAC * 5.6)
    logCa = Math.log10(Ca * 5.6)
    ionsH = Math.pow(10, -H)
    K2 = -pK_2
    K2 = Math.pow(10, K2)

    p = Math.log10(1 + (2 * K2 / ionsH))
    pHs = C - (logTAC + logCa) + p
    // Math.round returns a Long, so the division by 1000.0 brings pHs back to a Double, e.g.
    // 7.23456 becomes 7.235.
    pHs = Math.round(pHs * 1000) / 1000.0 // arrondi à 3 chiffres après la virgule
    IS = H - pHs

    IS
  }

  def getSandreValue(is : Double): Double ={
    // Bounds: -0.3 maps to 1, -0.2 and 0.2 map to 2, 0.3 maps to 3, and anything above 0.3 or NaN
    // falls through to 4.
    if(is < -0.3) return 0
    if(is >= -0.3 && is < -0.2) return 1
    if(is >= -0.2 && is <= 0.2) return  2
    if(is > 0.2 && is <= 0.3) return 3
    4
  }

}
