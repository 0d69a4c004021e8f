/*
 * Extends ValidatableUnit with a java.time TemporalUnit that is set once in the constructor and
 * only read afterwards, while the other five constructor values pass straight to the superclass.
 */
package se.belbezo.ecolego.domain;

import java.time.temporal.TemporalUnit;

import javax.units.Unit;

import se.belbezo.facilialib.domain.common.IUnit;

public class TemporalValidatableUnit extends ValidatableUnit {
   private final TemporalUnit temporalUnit;

   public TemporalValidatableUnit(String name, Unit unit, String fullName, IUnit.UnitType type, double multiplier, TemporalUnit temporalUnit) {
      super(name, unit, fullName, type, multiplier);
      this.temporalUnit = temporalUnit;
   }

   public TemporalUnit getTemporalUnit() {
      return temporalUnit;
   }
}
