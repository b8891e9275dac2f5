/*
 * A scanned lot, either a single unit or an aggregated container whose children are found in
 * ScannedLotDao by document and parent lot id. Accepted count and capacity walk that tree
 * recursively, re-querying the DAO at each level, and getStatus compares them to grade a container
 * as accepted, partly accepted or not accepted.
 */
package by.evmetia.tsd.data.database.entity;

import by.evmetia.tsd.data.database.dao.ScannedLotDao;
import by.evmetia.tsd.model.LotAcceptStatus;

import java.util.Date;
import java.util.List;

public class ScannedLotEntity extends LotBaseEntity<ScannedLotEntity> {

    public boolean accepted;

    public Date expirationDate;

    public boolean boxError;

    public Integer lotStatus;

    public String lotStatusMessage;

    /**
     * Set to the moment the object is built.
     */
    public Date createAt = new Date();

    // Детальная строка, по которой отсканирован лот
    public long idDetail;

    public double count = 0;

    // получить дочерние лоты
    public List<ScannedLotEntity> childEntities() {
        // Queries on every call with no caching, so status checks on deep trees repeat DAO reads.
        return new ScannedLotDao().getEntitiesByParent(idDocument, idLot);
    }

    // получить ПРИНЯТЫЕ лоты по паллете
    public int getAcceptedCount() {
        int acceptedCount = 0;
        // Nested containers recurse; a pallet holding a box with 2 of 3 accepted lots plus one
        // loose accepted lot gives 3.
        if (aggregated) {
            List<ScannedLotEntity> entities = childEntities();
            if (entities != null) {
                for (ScannedLotEntity row : entities) {
                    if (row.aggregated) acceptedCount += row.getAcceptedCount();
                    else if (row.accepted) acceptedCount++;
                }
            }
        } else {
            // A plain lot counts itself: 1 if accepted, else 0.
            if (accepted)
                acceptedCount++;
        }

        return acceptedCount;
    }

    // получить вместимость паллеты
    public int getBoxCapacity() {
        // Counts leaf lots only, so the same pallet gives capacity 4; a non-aggregated lot gives
        // 0.
        int boxCapacity = 0;

        if (aggregated) {
            List<ScannedLotEntity> entities = childEntities();
            if (entities != null) {
                for (ScannedLotEntity row : entities) {
                    if (row.aggregated) boxCapacity += row.getBoxCapacity();
                    else boxCapacity++;
                }
            }
        }

        return boxCapacity;
    }

    // Получить статус
    public LotAcceptStatus getStatus() {
        if (!aggregated) {
            return accepted ? LotAcceptStatus.ACCEPTED : LotAcceptStatus.NOT_ACCEPTED;
        }

        int acceptedCount = getAcceptedCount();
        int boxCapacity = getBoxCapacity();

        // An empty container, or one with nothing accepted, is NOT_ACCEPTED.
        if (boxCapacity == 0 || acceptedCount == 0)
            return LotAcceptStatus.NOT_ACCEPTED;

        // All leaves accepted gives ACCEPTED; 3 of 4 gives PARTIALLY_ACCEPTED.
        if (acceptedCount >= boxCapacity) {
            return LotAcceptStatus.ACCEPTED;
        } else
            return LotAcceptStatus.PARTIALLY_ACCEPTED;
    }

    // получить паллету
    public ScannedLotEntity parent() {
        // Looks up the lot whose idLot equals this lot's idParent.
        return new ScannedLotDao().getEntityByIdLot(idParent, null);
    }
}
