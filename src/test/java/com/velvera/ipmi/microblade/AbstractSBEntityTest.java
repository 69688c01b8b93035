/*
 * Checks the table header of AbstractSBEntity through an anonymous subclass whose overrides return
 * empty values, as only the header is tested.
 */
package com.velvera.ipmi.microblade;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AbstractSBEntityTest {
    @Test
    void headerHasFiveColumnsAndAMatchingDashRow() {
        AbstractSBEntity entity = new AbstractSBEntity() {
            public String toFormatedString() {
                return "";
            }

            public int getSensorDisplayNumber() {
                return 0;
            }
        };
        String[] lines = entity.toFormatedHeader().split("\n");
        assertEquals(" Status          | Name            | Reading      | Low CT  | High CT ", lines[0]);
        // Dash runs of 15, 15, 12, 7 and 7 match the header column widths.
        assertEquals(" --------------- | --------------- | ------------ | ------- | ------- ", lines[1]);
    }
}
