package se.belbezo.ecolego.domain.validation;

// Running means are validated the same way as recorders
public class RunningMeanValidator extends RecorderValidator
{

}
