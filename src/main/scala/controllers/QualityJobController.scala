/*
 * Routes each job arriving on the quality job topic to the controller that handles its routing
 * key: outlier jobs go to the integration overview controller and post-control jobs go to the
 * control controller.
 */
package controllers

import controllers.control.ControlController
import controllers.integrationOverview.IntegrationOverviewController
import fr.aquasys.rabbitmq.api.Model
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import fr.aquasys.rabbitmq.domain.JobInput
import jakarta.inject.Inject

class QualityJobController @Inject()(
    implicit integrationOverviewController: IntegrationOverviewController,
    controlController: ControlController,
) extends Model {

    override def execute(routingKey: String, jobInput: JobInput): Unit = routingKey match {
        case QUALITY_JOB_OUTLIER => integrationOverviewController.outlierQualityJob(jobInput)
        case QUALITY_POST_CONTROL => controlController.jobPostControl(jobInput)
        // An unrecognized key is only logged at info level, so that job is dropped without raising
        // an error.
        case _: String => logUtil.info(s"Bad routing key => $routingKey")
    }

    override def getRoutingKey(): String = QUALITY_JOB_TOPIC
}
