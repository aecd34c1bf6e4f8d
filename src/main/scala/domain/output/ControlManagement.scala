package domain.output

import domain.input.AnalysisThresholdInput
import model.{Analysis, Sample}
import org.joda.time.DateTime
import play.api.libs.json.{Json, OWrites}

case class ControlManagement(code: String, message: String)

object ControlManagement {
  implicit def writes: OWrites[ControlManagement] = Json.writes[ControlManagement]

  // Vérification Analyse inférieure au seuil minimal de contrôle
  def ERR_AQ_1(analysisThresholdInput: AnalysisThresholdInput, analysis: Analysis): Option[ControlManagement] = {
    // flatten keeps only the defined thresholds. At least one must be defined, because min on an
    // empty array throws. For example, thresholds (None, 2.0, 5.0, None) give min 2.0.
    val thresholds: Array[Double] = Array(analysisThresholdInput.threshold1, analysisThresholdInput.threshold2, analysisThresholdInput.threshold3, analysisThresholdInput.threshold4).flatten
    val min = thresholds.min
    analysis.parameter.flatMap(parameter => analysis.measure.map(result => (parameter, result))) match {
      case Some(values) =>
        // parameterCode.get throws if the input has no parameter code. The measure must be
        // strictly below the smallest threshold, so a measure equal to it raises no error.
        val comparator = analysisThresholdInput.parameterCode.get == values._1 && values._2 < min
        // A threshold without a unit applies whatever the analysis unit is. A threshold with a
        // unit applies only when the analysis has that exact unit, and an analysis without a unit
        // is never flagged.
        if (((analysisThresholdInput.unit.isEmpty && comparator) ||
          (analysisThresholdInput.unit.isDefined && analysis.unit.isDefined && ((analysisThresholdInput.unit.get == analysis.unit.get) && comparator)))) {
          Some(ControlManagement("ERR.AQ.1", "Le résultat est inférieur au seuil de contrôle"))
        } else {
          None
        }
      case None => None
    }

  }

  // Vérification Analyse supérieure au seuil maximal de contrôle
  def ERR_AQ_2(analysisThresholdInput: AnalysisThresholdInput, analysis: Analysis): Option[ControlManagement] = {
    // This has the same precondition as ERR_AQ_1: max on an empty array throws when no threshold
    // is defined.
    val thresholds: Array[Double] = Array(analysisThresholdInput.threshold1, analysisThresholdInput.threshold2, analysisThresholdInput.threshold3, analysisThresholdInput.threshold4).flatten
    val max = thresholds.max
    analysis.parameter.flatMap(parameter => analysis.measure.map(result => (parameter, result))) match {
      case Some(values) =>
        // parameterCode.get throws if it is undefined. The comparison is strict, so a measure
        // equal to the largest threshold passes.
        val comparator = analysisThresholdInput.parameterCode.get == values._1 && values._2 > max
        if (((analysisThresholdInput.unit.isEmpty && comparator) ||
          (analysisThresholdInput.unit.isDefined && analysis.unit.isDefined && ((analysisThresholdInput.unit.get == analysis.unit.get) && comparator)))) {
          Some(ControlManagement("ERR.AQ.2", "Le résultat est supérieur au seuil de contrôle"))
        } else {
          None
        }
      case None => None
    }
  }

  // Vérification Analyse sans code qualification
  def ERR_AQ_3(analysis: Analysis): Option[ControlManagement] = {
    if (analysis.qualification.isEmpty || analysis.qualification.get.isEmpty) {
      Some(ControlManagement("ERR.AQ.3", "Le code de qualification n'est pas renseigné"))
    } else {
      None
    }
  }

  // Vérification Analyse sans code statut
  def ERR_AQ_4(analysis: Analysis): Option[ControlManagement] = {
    if (analysis.status.isEmpty || analysis.status.get.isEmpty) {
      Some(ControlManagement("ERR.AQ.4", "Le code de statut n'est pas renseigné"))
    } else {
      None
    }
  }

  // Vérification Analyse sans résultat mais avec qualification correcte (1)
  def ERR_AQ_5(analysis: Analysis): Option[ControlManagement] = {
    // The default only has to differ from "1", so a missing qualification never triggers this
    // error.
    if (analysis.measure.isEmpty && analysis.qualification.getOrElse("4") == "1") {
      Some(ControlManagement("ERR.AQ.5", "En l'absence de résultat, la qualification ne peut être Correcte"))
    } else {
      None
    }
  }

  // Vérification Analyse sans code remarque alors que le statut est différent de 1 (donnée brute)
  def ERR_AQ_6(analysis: Analysis): Option[ControlManagement] = {
    // An empty remark code counts as missing.
    if (analysis.remarkCode.isEmpty || analysis.remarkCode.get.isEmpty) {
      // A missing status is treated as different from "1", so it triggers the error.
      if (!"1".equals(analysis.status.getOrElse(""))) {
        Some(ControlManagement("ERR.AQ.6", "En l'absence de code remarque, le statut doit être Données brute"))
      } else {
        None
      }
    } else {
      None
    }
  }

  // Vérification Analyse avec code remarque égal à non fait (0), incomptable (5) ou non individualisable (6)
  // et resultat d'analyse renseigné
  def ERR_AQ_7(analysis: Analysis): Option[ControlManagement] = {
    analysis.measure match {
      case Some(value) => {
        analysis.remarkCode match {
          // Only None counts as absent here. Some("") is not matched and yields no error, unlike
          // ERR_AQ_6.
          case rc if rc.isEmpty || "0".equals(rc.get) || "5".equals(rc.get) || "6".equals(rc.get) =>
            Some(ControlManagement("ERR.AQ.7", "Si le code remarque est absent ou vaut 0 (non fait) 5 (incomptable) " +
              "ou 6 (non individualisable), le résultat de l'analyse ne doit pas être renseigné"))
          case _ => None
        }
      }
      case None => None
    }
  }

  // Vérification Analyse sans résultat et avec code remarque différent de non fait (0), incomptable (5) ou non individualisable (6)
  def ERR_AQ_8(analysis: Analysis): Option[ControlManagement] = {
    analysis.measure match {
      case Some(value) => None
      case None => {
        analysis.remarkCode match {
          // An empty remark code passes all three inequality tests, so it raises the error. A
          // missing remark code does not.
          case Some(rc) =>
            if (!"0".equals(rc) && !"5".equals(rc) && !"6".equals(rc)) {
              Some(ControlManagement("ERR.AQ.8", "Si le code remarque est différent de 0 (non fait) 5 (incomptable) ou " +
                "6 (non individualisable), le résultat de l'analyse ne doit pas être renseigné"))
            } else {
              None
            }
          case None => None
        }
      }
    }
  }

  // Vérification Analyse dont le code remarque vaut 1 (domaine de validite) et le resultat est différent à la limite de quantification de la méthode
  def ERR_AQ_9(analysis: Analysis): Option[ControlManagement] = {
    analysis.remarkCode match {
      case Some(remark) => {
        // Nothing is reported unless both the measure and the quantification limit are present.
        // They are compared by exact equality, with no tolerance.
        if ("1".equals(remark)
          && analysis.measure.isDefined
          && analysis.quantificationLimit.isDefined && !(analysis.measure.get == analysis.quantificationLimit.get)) {
          Some(ControlManagement("ERR.AQ.9", "Le code remarque est 1 (domaine de validité) mais " +
            "le résultat n'est pas égal à la limite de quantification de la méthode"))
        } else {
          None
        }
      }
      case None => None
    }
  }

  // Vérification Analyse dont le code remarque vaut 7 (Traces) ou 10 (Inférieur à la LQ)
  // et le resultat est différent à la limite de quantification
  def ERR_AQ_10(analysis: Analysis): Option[ControlManagement] = {
    analysis.remarkCode match {
      case Some(remark) => {
        val result = analysis.measure
        val quantitationLimit = analysis.quantificationLimit
        // The error requires both values to be present and compares them exactly, as in ERR_AQ_9.
        if (result.isDefined && quantitationLimit.isDefined
          && ("7".equals(remark) || "10".equals(remark))
          && !(result.get == quantitationLimit.get)) {
          Some(ControlManagement("ERR.AQ.10", "Le code remarque est 7 (Traces) ou 10 (Inférieur à la LQ) et " +
            "le résultat est différent de la limite de quantification"))
        } else {
          None
        }
      }
      case None => None
    }
  }

  // Vérification Analyse dont le code remarque vaut 2 (Inférieur à la limite de détection)
  // et le resultat est différent à la limite de détection
  def ERR_AQ_11(analysis: Analysis): Option[ControlManagement] = {
    analysis.remarkCode match {
      case Some(remark) => {
        val result = analysis.measure
        val detectionLimit = analysis.detectionLimit
        // This is an exact comparison with the detection limit. If the measure or the limit is
        // missing, no error is raised.
        if (result.isDefined && detectionLimit.isDefined
          && "2".equals(remark)
          && !(result.get == detectionLimit.get)) {
          Some(ControlManagement("ERR.AQ.11", "Le code remarque est 2 (Inférieur à la limite de détection) et " +
            "le résultat est différent de la limite de détection"))
        } else {
          None
        }
      }
      case None => None
    }
  }

  // Vérification Analyse dont le code remarque vaut 4 (Présence ou Absence) et le resultat est différent de 1 (Présent) ou 2 (Absence))
  def ERR_AQ_12(analysis: Analysis): Option[ControlManagement] = {
    analysis.remarkCode match {
      case Some(remark) => {
        val result = analysis.measure
        if ("4".equals(remark)
          && (result.isEmpty || (result.isDefined && result.get != 1 && result.get != 2))) {
          Some(ControlManagement("ERR.AQ.12", "Le code remarque est Présence ou Absence et " +
            "le résultat est différent de 1 (présence) ou 2 (absence)"))
        } else {
          None
        }
      }
      case None => None
    }
  }

  // Vérification Analyse dont la date de début est antérieure à la date du prélèvement
  def ERR_AQ_13(analysis: Analysis, sample: Sample): Option[ControlManagement] = {
    analysis.dateStart match {
      case Some(date) => {
        // The comparison is strict, so an analysis starting at the same instant as the sample
        // passes.
        if (date.isBefore(sample.startDate)) {
          Some(ControlManagement("ERR.AQ.13", "La date de l'analyse est antérieure à la date de début de prélèvement"))
        } else {
          None
        }
      }
      case None => None
    }
  }

  // Vérification parametre analyse non renseigné
  def ERR_AQ_14(analysis: Analysis): Option[ControlManagement] = {
    if (analysis.parameter.isEmpty || analysis.parameter.get.isEmpty) {
      Some(ControlManagement("ERR.AQ.14", "Le paramètre de l'analyse n'est pas renseigné"))
    } else {
      None
    }
  }

  // Vérification unite analyse non renseignée
  def ERR_AQ_15(analysis: Analysis): Option[ControlManagement] = {
    if (analysis.unit.isEmpty || analysis.unit.get.isEmpty) {
      Some(ControlManagement("ERR.AQ.15", "L'unité de l'analyse n'est pas renseignée"))
    } else {
      None
    }
  }

  // Vérification date de l analyse superieure a la date du jour
  def ERR_AQ_16(analysis: Analysis): Option[ControlManagement] = {
    analysis.dateStart match {
      case Some(date) => {
        // It is compared with the current instant at each call, so the same analysis can pass now
        // and fail later only if its date was set in the future.
        if (date.isAfter(new DateTime())) {
          Some(ControlManagement("ERR.AQ.16", "La date de l'analyse est supérieure à la date du jour"))
        } else {
          None
        }
      }
      case None => None
    }
  }

  // Vérification date de prelevement superieure a la date du jour
  def ERR_AQ_17(sample: Sample): Option[ControlManagement] = {
    // As in ERR_AQ_16, the clock is read per call, and a start date equal to now is not flagged.
    if (sample.startDate.isAfter(new DateTime())) {
      Some(ControlManagement("ERR.AQ.17", "La date du prélèvement est supérieure à la date du jour"))
    } else {
      None
    }
  }
}
