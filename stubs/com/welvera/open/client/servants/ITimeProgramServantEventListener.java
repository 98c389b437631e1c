// Stand-in for the home server client library's time program servant event listener.
package com.welvera.open.client.servants;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.HouseStatusProgramsWithData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramCalendar;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProgramException;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Step;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.TimeProgram;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.WeekHistory;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.WeekModel;

public interface ITimeProgramServantEventListener {

    void onWeekHistoriesAdded(WeekHistory[] weekHistories);

    void onWeekHistoriesRemoved(WeekHistory[] weekHistories);

    void onWeekModelsAdded(WeekModel[] weekModels);

    void onWeekModelsRemoved(WeekModel[] weekModels);

    void onWeekModelsUpdated(WeekModel[] weekModels);

    void onTimeProgramsAdded(TimeProgram[] timePrograms);

    void onTimeProgramsRemoved(TimeProgram[] timePrograms);

    void onTimeProgramsUpdated(TimeProgram[] timePrograms);

    void onStepsAdded(Step[] steps);

    void onStepsRemoved(Step[] steps);

    void onStepsUpdated(Step[] steps);

    void onStepsPlayed(Step[] steps);

    void onProgramExceptionsAdded(ProgramException[] programExceptions);

    void onProgramExceptionsRemoved(ProgramException[] programExceptions);

    void onProgramCalendarsUpdated(ProgramCalendar[] programCalendars);

    void onHouseStatusProgramsAdded(HouseStatusProgramsWithData[] housePrograms);

    void onHouseStatusProgramsRemoved(HouseStatusProgramsWithData[] housePrograms);

    void onHouseStatusProgramsUpdated(HouseStatusProgramsWithData[] housePrograms);
}
